/*
 * Static checks on OBProxy clusters. The version and status checks raise through
 * ExceptionUtils.require on the first cluster that fails. The password check reads stored proxyro
 * rows through a Spring bean fetched at call time.
 */
package com.veldevel.ocp.service.obproxy;

import com.veldevel.ocp.core.constant.obproxy.ObproxyServerStatus;
import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.core.metadb.repo.obproxy.entity.ObproxyClusterEntity;
import com.veldevel.ocp.core.metadb.repo.obproxy.entity.ObproxySysUserEntity;
import com.veldevel.ocp.core.model.obproxy.ObproxyCluster;
import com.veldevel.ocp.core.util.BeanUtils;
import com.veldevel.ocp.core.util.ExceptionUtils;
import com.veldevel.ocp.obsdk.util.ObSdkUtils;

import java.util.List;
import java.util.Objects;

public final class ObproxyOperationHelper {

    public static boolean isAfterObProxy4(ObproxyClusterEntity cluster) {
        String version = cluster.getMinObProxyVersion();
        // A cluster with no recorded version counts as not after 4.0.0.
        return version != null && ObSdkUtils.versionAfter(version, "4.0.0");
    }

    // every server of each cluster has the status (an empty cluster passes)
    public static void checkObProxyServerStatus(List<ObproxyClusterEntity> clusters, ObproxyServerStatus status) {
        // The status is compared as the enum's name string: when RUNNING is required, "RUNNING"
        // and null pass and "STOPPED" fails.
        clusters.forEach(cluster -> ExceptionUtils.require(cluster.getServerStatus() == null
                || status.name().equals(cluster.getServerStatus()), ErrorCodes.OBPROXY_CLUSTER_STATUS_NOT_VALID,
                cluster.getName(), cluster.getServerStatus()));
    }

    // a cluster of no recorded version passes
    public static void checkObProxyServerVersionAfter(List<ObproxyCluster> clusters, String minVersion) {
        // A null version passes here, unlike in isAfterObProxy4, where it counts as not after.
        clusters.forEach(cluster -> ExceptionUtils.require(cluster.getMinObProxyVersion() == null
                || ObSdkUtils.versionAfter(cluster.getMinObProxyVersion(), minVersion),
                ErrorCodes.OBPROXY_PROXYRO_VERSION_NOT_SUPPORTED, cluster.getName()));
    }

    // the local clusters that keep a proxyro password keep the same one
    public static void validateConsistentProxyroPassword(List<Long> obproxyClusterIds) {
        // Fetched from the context at call time, since the static code here can't be injected.
        ObproxySysUserService service = BeanUtils.getBean(ObproxySysUserService.class);
        // Clusters with no stored proxyro row are skipped. For example, passwords a, a and none
        // count 1 and pass, while a and b count 2 and fail; an empty id list counts 0 and passes.
        long passwords = obproxyClusterIds.stream().map(id -> service.findObproxySysUser(id, "proxyro"))
                .filter(Objects::nonNull).map(ObproxySysUserEntity::getPassword).distinct().count();
        ExceptionUtils.require(passwords <= 1, ErrorCodes.OBPROXY_PROXYRO_PASSWORD_NOT_CONSISTENT);
    }
}
