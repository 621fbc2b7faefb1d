/*
 * Hides secret values in log text before it is written.
 */
package com.veldevel.ocp.executor.internal.util;

import java.util.regex.Pattern;

public class LogMaskUtils {

    /**
     * For example, "dbPassword=abc, user=x" becomes "dbPassword=******, user=x": the key is kept,
     * and the value is cut at the comma.
     */
    private static final Pattern SECRET = Pattern.compile("(?i)(\\w*(password|secret|passwd)\\w*=)[^,)\\s]*");

    public static String mask(String text) {
        return text == null ? null : SECRET.matcher(text).replaceAll("$1******");
    }
}
