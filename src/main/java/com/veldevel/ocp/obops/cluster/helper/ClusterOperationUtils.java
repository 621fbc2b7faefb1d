/*
 * Static helpers used around cluster operations: reading the version the live servers report,
 * composing a cluster's service name, testing standby sync, gating a feature by version, and
 * validating and defaulting upgrade parameters.
 */
package com.veldevel.ocp.obops.cluster.helper;

import com.veldevel.ocp.core.constant.ob.cluster.ObSyncStatus;
import com.veldevel.ocp.core.constant.ob.cluster.UpgradeMode;
import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObClusterEntity;
import com.veldevel.ocp.core.util.BeanUtils;
import com.veldevel.ocp.core.util.ExceptionUtils;
import com.veldevel.ocp.core.version.ob.ObVersion;
import com.veldevel.ocp.obops.common.param.UpgradeObClusterParam;
import com.veldevel.ocp.obsdk.operator.ClusterOperator;
import com.veldevel.ocp.obsdk.util.ObSdkUtils;
import com.veldevel.ocp.service.ob.obsdk.factory.SystemObOperatorFactory;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public final class ClusterOperationUtils {

    // the version the cluster's servers report
    public static ObVersion getFullVersionFromObServer(ObClusterEntity cluster) {
        // Uses the system operator factory bean, not the user one, and wraps the version string
        // the cluster reports into an ObVersion.
        return new ObVersion(BeanUtils.getBean(SystemObOperatorFactory.class).createObOperator(cluster.getId())
                .cluster().getObVersion());
    }

    public static String buildHostServiceName(String obClusterName, Long obClusterId) {
        // Example: name obcluster and id 3 give obcluster:3; a null id gives obcluster:null.
        return obClusterName + ":" + obClusterId;
    }

    public static boolean isStandbySynchronized(ClusterOperator clusterOperator) {
        // Only the VALID sync status counts as synchronized; every other status counts as not
        // synchronized.
        return ObSyncStatus.VALID == ObSyncStatus.fromValue(clusterOperator.getCluster().getClusterStatus());
    }

    public static boolean versionSupportProtectionMode(String obVersion) {
        return ObSdkUtils.versionAfter(obVersion, "4.4.2.1");
    }

    // the target version is required; rolling, without freezing the servers, unless asked otherwise
    public static void checkAndFitUpgradeObClusterParam(UpgradeObClusterParam param) {
        // A null, empty or whitespace-only destVersion is rejected before any default is applied.
        ExceptionUtils.illegalArgs(StringUtils.isNotBlank(param.getDestVersion()), ErrorCodes.COMMON_ILLEGAL_ARGUMENT,
                "destVersion", param.getDestVersion());
        // Defaults are written back into the caller's object, so later steps can read upgradeMode
        // and freezeServer without null checks; values already set are kept.
        param.setUpgradeMode(ObjectUtils.defaultIfNull(param.getUpgradeMode(), UpgradeMode.ROLLING));
        param.setFreezeServer(ObjectUtils.defaultIfNull(param.getFreezeServer(), false));
    }
}
