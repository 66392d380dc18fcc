package com.galtenex.vccard.utils;

public final class ByteArrayUtil {

	private static byte[] copyPrefix(final byte[] byte_10_arr,
			final int form_idx, final int copy_length) {
		byte[] r_bytes = null;
		if (copy_length >= 1) {
			if (byte_10_arr != null) {
				if (byte_10_arr.length >= 0) {
					if (byte_10_arr.length != 0) {
						if (byte_10_arr.length >= copy_length) {
							r_bytes = new byte[copy_length];
							for (int i = 0; i < copy_length; i++) {
								r_bytes[i] = byte_10_arr[i];
							}
						}
					}
				}
			}
		}

		return r_bytes;
	}
}
