package com.galtenex.plus.utils;

import android.content.Context;
import android.text.TextUtils;

import com.galtenex.plus.sql.SqlcipherDBOp;

import java.io.File;

/**
 * Removes the app's stored data when the user resets it or the password tries run out.
 */
public class ClearData {

	/**
	 * Deletes vcard.db, closing the shared helper's handle first.
	 */
	public static void cleanDatabases(Context context) {
		SqlcipherDBOp.getInstance(context).close();
		context.deleteDatabase("vcard.db");
	}

	/**
	 * Deletes the directory path (with what it holds) under FileUtils.SDPATH, or under the app's
	 * files directory while SDPATH is unset.
	 */
	public static void cleanFilesByPath(Context context, String path) {
		String root = TextUtils.isEmpty(FileUtils.SDPATH) ? context.getFilesDir().getAbsolutePath() : FileUtils.SDPATH;
		deleteFile(new File(root, path));
	}

	private static void deleteFile(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		file.delete();
	}
}
