// Stand-in for the OB SDK (OceanBase can't run here): version helpers.
package com.veldevel.ocp.obsdk.util;

public class ObSdkUtils {
    public static boolean versionAfter(String version, String baseVersion) {
        return compare(version, baseVersion) >= 0;
    }

    public static boolean versionBefore(String version, String baseVersion) {
        return compare(version, baseVersion) < 0;
    }

    // compares the dotted numbers before any '-' suffix; a missing part counts as 0
    private static int compare(String a, String b) {
        String[] x = a.split("-")[0].split("\\.");
        String[] y = b.split("-")[0].split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(part(x, i), part(y, i));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static long part(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("^(\\d*).*", "$1") : "";
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }
}
