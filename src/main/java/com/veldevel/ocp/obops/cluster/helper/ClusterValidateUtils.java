package com.veldevel.ocp.obops.cluster.helper;

import com.veldevel.ocp.core.constant.ob.cluster.ObClusterStatus;
import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObClusterEntity;
import com.veldevel.ocp.core.util.ExceptionUtils;
import com.veldevel.ocp.obsdk.util.ObSdkUtils;

import java.util.List;

public final class ClusterValidateUtils {

    public static void checkZoneOrder(ObClusterEntity cluster, List<String> zoneOrder) {
        throw new UnsupportedOperationException("OB cluster upgrade");
    }

    public static void validateClusterStatusEquals(ObClusterEntity cluster, ObClusterStatus status) {
        ExceptionUtils.illegalArgs(status == cluster.getStatus(), ErrorCodes.OB_CLUSTER_STATUS_NOT_VALID,
                cluster.getName() + ":" + cluster.getObClusterId(), cluster.getStatus());
    }

    public static void validateClusterVersionAfter(ObClusterEntity cluster, String minVersion) {
        ExceptionUtils.illegalArgs(ObSdkUtils.versionAfter(cluster.getObVersion(), minVersion),
                ErrorCodes.OB_CLUSTER_VERSION_NOT_VALID, cluster.getName(), cluster.getObClusterId(), minVersion);
    }

    public static void validateClusterVersionBefore(ObClusterEntity cluster, String version) {
        ExceptionUtils.illegalArgs(ObSdkUtils.versionBefore(cluster.getObVersion(), version),
                ErrorCodes.OB_CLUSTER_VERSION_NOT_VALID, cluster.getName(), cluster.getObClusterId(), version);
    }

    public static void validateNotSharedStorage(ObClusterEntity cluster) {
        throw new UnsupportedOperationException("Standby tenant creation");
    }
}
