package com.veldevel.ocp.service.helper;

import com.veldevel.ocp.core.constant.ob.cluster.ObClusterStatus;

/**
 * Both arguments are ignored, and every call yields null.
 */
public final class JvmEnvServiceHelper {

    // no JVM environment of OB hosts is managed here: no status to report
    public static String getJvmEnvStatus(Long clusterId, ObClusterStatus clusterStatus) {
        return null;
    }
}
