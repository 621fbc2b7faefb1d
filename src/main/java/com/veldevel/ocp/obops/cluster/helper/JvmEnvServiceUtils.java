package com.veldevel.ocp.obops.cluster.helper;

public final class JvmEnvServiceUtils {

    public static void checkJvmDepsJavaExtensionsForUpgrade(Long clusterId, String destVersion) {
        throw new UnsupportedOperationException("OB cluster upgrade");
    }
}
