package com.veldevel.ocp.service.obproxy;

import com.veldevel.ocp.core.constant.obproxy.ObproxyServerStatus;
import com.veldevel.ocp.core.metadb.repo.obproxy.entity.ObproxyClusterEntity;
import com.veldevel.ocp.core.model.obproxy.ObproxyCluster;
import com.veldevel.ocp.obsdk.util.ObSdkUtils;

import java.util.List;

public final class ObproxyOperationHelper {

    public static boolean isAfterObProxy4(ObproxyClusterEntity cluster) {
        String version = cluster.getMinObProxyVersion();
        return version != null && ObSdkUtils.versionAfter(version, "4.0.0");
    }

    public static void checkObProxyServerStatus(List<ObproxyClusterEntity> clusters, ObproxyServerStatus status) {
        throw new UnsupportedOperationException("OBProxy operations");
    }

    public static void checkObProxyServerVersionAfter(List<ObproxyCluster> clusters, String minVersion) {
        throw new UnsupportedOperationException("OBProxy operations");
    }

    public static void validateConsistentProxyroPassword(List<Long> obproxyClusterIds) {
        throw new UnsupportedOperationException("OBProxy operations");
    }
}
