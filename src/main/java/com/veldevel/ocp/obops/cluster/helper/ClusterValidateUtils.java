/*
 * Static validators for a cluster entity that raise an illegal-argument error with a specific
 * error code when a condition fails and otherwise return normally.
 */
package com.veldevel.ocp.obops.cluster.helper;

import com.veldevel.ocp.core.constant.ob.cluster.ClusterMode;
import com.veldevel.ocp.core.constant.ob.cluster.ObClusterStatus;
import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObClusterEntity;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObZoneEntity;
import com.veldevel.ocp.core.util.ExceptionUtils;
import com.veldevel.ocp.obsdk.util.ObSdkUtils;

import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

public final class ClusterValidateUtils {

    // a zone order, when given, names each zone of the cluster once
    public static void checkZoneOrder(ObClusterEntity cluster, List<String> zoneOrder) {
        // A null or empty order skips the check. The size test catches duplicates that the set
        // test would hide: for zones z1, z2, the order [z1, z1, z2] has equal sets but size 3
        // against 2 and fails, while [z2, z1] passes.
        if (CollectionUtils.isNotEmpty(zoneOrder)) {
            List<String> zones = cluster.getZones().stream().map(ObZoneEntity::getName).collect(Collectors.toList());
            ExceptionUtils.illegalArgs(zoneOrder.size() == zones.size()
                    && new HashSet<>(zoneOrder).equals(new HashSet<>(zones)), ErrorCodes.COMMON_ILLEGAL_ARGUMENT,
                    "zoneOrder", zoneOrder);
        }
    }

    public static void validateClusterStatusEquals(ObClusterEntity cluster, ObClusterStatus status) {
        // The cluster is named in the message as name:obClusterId, the same form
        // buildHostServiceName produces.
        ExceptionUtils.illegalArgs(status == cluster.getStatus(), ErrorCodes.OB_CLUSTER_STATUS_NOT_VALID,
                cluster.getName() + ":" + cluster.getObClusterId(), cluster.getStatus());
    }

    public static void validateClusterVersionAfter(ObClusterEntity cluster, String minVersion) {
        // Both version checks delegate to ObSdkUtils, so whether a cluster exactly at the bound
        // passes depends on that method's comparison.
        ExceptionUtils.illegalArgs(ObSdkUtils.versionAfter(cluster.getObVersion(), minVersion),
                ErrorCodes.OB_CLUSTER_VERSION_NOT_VALID, cluster.getName(), cluster.getObClusterId(), minVersion);
    }

    public static void validateClusterVersionBefore(ObClusterEntity cluster, String version) {
        ExceptionUtils.illegalArgs(ObSdkUtils.versionBefore(cluster.getObVersion(), version),
                ErrorCodes.OB_CLUSTER_VERSION_NOT_VALID, cluster.getName(), cluster.getObClusterId(), version);
    }

    public static void validateNotSharedStorage(ObClusterEntity cluster) {
        // Any mode other than SHARED_STORAGE passes, including a null mode.
        ExceptionUtils.illegalArgs(cluster.getClusterMode() != ClusterMode.SHARED_STORAGE,
                ErrorCodes.OB_CLUSTER_OPS_NOT_ALLOWED, cluster.getName());
    }
}
