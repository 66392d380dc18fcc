package com.galtenex.plus.utils;

/**
 * Declared as a field type by the attempt-count screens, which keep their values in Global; no
 * member of it is used.
 */
public class SharedPreferenceHelper {
}
