/*
 * Null-aware emptiness checks: null and the empty string are empty, whitespace is not.
 */
package com.veldevel.ocp.common.util;

public final class StringUtils {

    private StringUtils() {}

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }
}
