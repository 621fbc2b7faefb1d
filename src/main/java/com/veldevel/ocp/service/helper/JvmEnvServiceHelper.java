package com.veldevel.ocp.service.helper;

import com.veldevel.ocp.core.constant.ob.cluster.ObClusterStatus;

public final class JvmEnvServiceHelper {

    public static String getJvmEnvStatus(Long clusterId, ObClusterStatus clusterStatus) {
        throw new UnsupportedOperationException("Standby tenant creation");
    }
}
