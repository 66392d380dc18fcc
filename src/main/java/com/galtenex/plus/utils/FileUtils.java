package com.galtenex.plus.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
	/**
	 * Root of the app's stored files; set on first use (SettingActivity).
	 */
	public static String SDPATH;

	/**
	 * Copies in to out and returns the number of bytes copied, or -1 when a read or write fails.
	 */
	public static int copy(InputStream in, OutputStream out) {
		byte[] buffer = new byte[4096];
		int count = 0;
		int n;
		try {
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				count += n;
			}
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
		return count;
	}
}
