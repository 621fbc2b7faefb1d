package com.veldevel.ocp.obops.cluster.helper;

import com.veldevel.ocp.core.constant.ob.cluster.ObSyncStatus;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObClusterEntity;
import com.veldevel.ocp.core.version.ob.ObVersion;
import com.veldevel.ocp.obops.common.param.UpgradeObClusterParam;
import com.veldevel.ocp.obsdk.operator.ClusterOperator;
import com.veldevel.ocp.obsdk.util.ObSdkUtils;

public final class ClusterOperationUtils {

    public static ObVersion getFullVersionFromObServer(ObClusterEntity cluster) {
        throw new UnsupportedOperationException("Standby tenant creation");
    }

    public static String buildHostServiceName(String obClusterName, Long obClusterId) {
        throw new UnsupportedOperationException("OB cluster upgrade");
    }

    public static boolean isStandbySynchronized(ClusterOperator clusterOperator) {
        return ObSyncStatus.VALID == ObSyncStatus.fromValue(clusterOperator.getCluster().getClusterStatus());
    }

    public static boolean versionSupportProtectionMode(String obVersion) {
        return ObSdkUtils.versionAfter(obVersion, "4.4.2.1");
    }

    public static void checkAndFitUpgradeObClusterParam(UpgradeObClusterParam param) {
        throw new UnsupportedOperationException("OB cluster upgrade");
    }
}
