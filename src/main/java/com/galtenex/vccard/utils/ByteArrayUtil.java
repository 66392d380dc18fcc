/*
 * Holds one private helper that copies the leading bytes of an array into a new array.
 */
package com.galtenex.vccard.utils;

public final class ByteArrayUtil {

	/**
	 * Returns a new array holding the first copy_length bytes, or null when copy_length is below
	 * 1, array is null or empty, or array is shorter than copy_length.
	 */
	private static byte[] copyPrefix(final byte[] array,
			final int fromIndex, final int copy_length) {
		byte[] result = null;
		if (copy_length >= 1) {
			if (array != null) {
				if (array.length >= 0) {
					if (array.length != 0) {
						if (array.length >= copy_length) {
							result = new byte[copy_length];
							for (int i = 0; i < copy_length; i++) {
								result[i] = array[i];
							}
						}
					}
				}
			}
		}

		return result;
	}
}
