/*
 * Runs the pre-checks for switching over, failing over and disconnecting a standby OB cluster
 * across several OCP clusters, and returns the outcome as localized messages. Each public entry
 * takes the standby's local id and resolves the primary and standby pair through the leader's
 * multi-cluster manager. It then records failures in a fresh CheckItemHolder. OCP-level checks run
 * first: the OCP versions must all match, the current OCP cluster must be NORMAL and neither OB
 * cluster may be locked. Only if all of these pass do the operation-specific checks run against
 * the live clusters. preCheckResult then turns every recorded item into the result.
 */
package com.veldevel.ocp.ha.mc.operation.helper;

import com.google.common.collect.Lists;
import com.veldevel.ocp.common.lang.Pair;
import com.veldevel.ocp.core.constant.ob.cluster.ObClusterStatus;
import com.veldevel.ocp.core.constant.ob.cluster.ObClusterType;
import com.veldevel.ocp.core.constant.ob.cluster.ObServerStatus;
import com.veldevel.ocp.core.constant.ob.cluster.ObSyncStatus;
import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.core.i18n.I18nService;
import com.veldevel.ocp.core.mc.OcpClusterManager;
import com.veldevel.ocp.core.mc.enums.OcpClusterStatus;
import com.veldevel.ocp.core.mc.management.model.OcpCluster;
import com.veldevel.ocp.core.mc.operation.McObClusterOperationManager;
import com.veldevel.ocp.core.mc.operation.ObClusterOperationManager;
import com.veldevel.ocp.core.mc.operation.OcpMultiClusterOperationManagers;
import com.veldevel.ocp.core.mc.operation.model.McObCluster;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObClusterEntity;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObServerEntity;
import com.veldevel.ocp.core.util.ExceptionUtils;
import com.veldevel.ocp.ha.mc.McObClusterOperatorFactory;
import com.veldevel.ocp.obops.cluster.ClusterDaoManager;
import com.veldevel.ocp.obops.cluster.model.CheckItem;
import com.veldevel.ocp.obops.cluster.model.CheckItemHolder;
import com.veldevel.ocp.obops.common.model.ObClusterPreCheckResult;
import com.veldevel.ocp.obsdk.enums.ProtectionMode;
import com.veldevel.ocp.obsdk.enums.SwitchOverStatus;
import com.veldevel.ocp.obsdk.exception.OceanBaseException;
import com.veldevel.ocp.obsdk.operator.ClusterOperator;
import com.veldevel.ocp.obsdk.operator.cluster.model.ObCluster;
import com.veldevel.ocp.obsdk.operator.cluster.model.SwitchOverInfo;
import com.veldevel.ocp.obsdk.util.ObSdkUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Holds no state of its own beyond four injected collaborators. Each check records a failure as an
 * invalid item in the holder it is given instead of stopping, so one pre-check can report several
 * failures together.
 */
@Slf4j
public class McObClusterOperationChecker {

    /**
     * ocpClusterManager answers questions about OCP clusters, clusterDaoManager reads OB cluster
     * entities from the local metadb, clusterOperatorFactory opens operators on live OB clusters
     * by name and OB cluster id, and i18nService renders the check messages.
     */
    private final OcpClusterManager ocpClusterManager;
    private final ClusterDaoManager clusterDaoManager;
    private final McObClusterOperatorFactory clusterOperatorFactory;
    private final I18nService i18nService;

    public McObClusterOperationChecker(OcpClusterManager ocpClusterManager, ClusterDaoManager clusterDaoManager,
            McObClusterOperatorFactory clusterOperatorFactory, I18nService i18nService) {
        this.ocpClusterManager = ocpClusterManager;
        this.clusterDaoManager = clusterDaoManager;
        this.clusterOperatorFactory = clusterOperatorFactory;
        this.i18nService = i18nService;
    }

    /**
     * The argument is the local id of the standby cluster; getPrimaryAndStandbyMcObCluster rejects
     * ids whose cluster is not of STANDBY type.
     */
    public ObClusterPreCheckResult switchoverPreCheck(Long standbyClusterId) {
        log.info("[MC switchoverPreCheck]: clusterId={}, begin switchover pre-check...", standbyClusterId);
        Pair<McObCluster, McObCluster> primaryAndStandbyInfo = getPrimaryAndStandbyMcObCluster(standbyClusterId);
        McObCluster primary = primaryAndStandbyInfo.getLeft();
        McObCluster standby = primaryAndStandbyInfo.getRight();

        CheckItemHolder holder = new CheckItemHolder();
        checkOcpClusterVersion(holder);
        checkOcpClusterStatus(holder);
        checkNotLocked(primary, holder);
        checkNotLocked(standby, holder);
        // Returning here skips every later check that opens a connection to an OB cluster, so the
        // result holds only the basic failures.
        if (holder.getInvalidCount() > 0) {
            return preCheckResult(holder);
        }
        return innerSwitchOverPreCheck(primary, standby, holder);
    }

    /**
     * Follows the same gating as switchover, but the later checks expect the primary to be down
     * instead of running.
     */
    public ObClusterPreCheckResult failoverPreCheck(Long standbyClusterId) {
        log.info("[MC failoverPreCheck]: clusterId={}, begin failover pre-check...", standbyClusterId);
        Pair<McObCluster, McObCluster> primaryAndStandbyInfo = getPrimaryAndStandbyMcObCluster(standbyClusterId);
        McObCluster primary = primaryAndStandbyInfo.getLeft();
        McObCluster standby = primaryAndStandbyInfo.getRight();

        CheckItemHolder holder = new CheckItemHolder();
        checkOcpClusterVersion(holder);
        checkOcpClusterStatus(holder);
        checkNotLocked(primary, holder);
        checkNotLocked(standby, holder);
        if (holder.getInvalidCount() > 0) {
            return preCheckResult(holder);
        }
        return innerFailoverPreCheck(primary, standby, holder);
    }

    /**
     * clusterId is the standby to detach, and newClusterName is the name it will take; that name
     * is checked for uniqueness and passed to the OB-side verification.
     */
    public ObClusterPreCheckResult disconnectStandbyClusterPreCheck(Long clusterId, String newClusterName) {
        log.info("clusterId = {}, begin disconnect standby cluster pre-check...", clusterId);
        Pair<McObCluster, McObCluster> primaryAndStandbyInfo = getPrimaryAndStandbyMcObCluster(clusterId);
        McObCluster primary = primaryAndStandbyInfo.getLeft();
        McObCluster standby = primaryAndStandbyInfo.getRight();

        CheckItemHolder holder = new CheckItemHolder();
        checkOcpClusterVersion(holder);
        checkOcpClusterStatus(holder);
        checkNotLocked(primary, holder);
        checkNotLocked(standby, holder);
        if (holder.getInvalidCount() > 0) {
            return preCheckResult(holder);
        }
        return innerDisconnectStandbyClusterPreCheck(primary, standby, newClusterName, holder);
    }

    /**
     * Both clusters must be RUNNING in the metadata of their OCP clusters and both must be at
     * least OB 2.2.50. The standby's sync status must be VALID, the primary's switchover status
     * must be TO_STANDBY and the primary must use MAXIMUM_PERFORMANCE protection.
     */
    private ObClusterPreCheckResult innerSwitchOverPreCheck(McObCluster primary, McObCluster standby,
            CheckItemHolder holder) {
        checkClusterStatus(primary, holder, Collections.singletonList(ObClusterStatus.RUNNING));
        checkClusterStatus(standby, holder, Collections.singletonList(ObClusterStatus.RUNNING));
        // Operators are opened on both clusters even when the status checks above have already
        // recorded failures.
        ClusterOperator primaryOperator = clusterOperatorFactory.createObOperator(
                primary.getObClusterName(), primary.getObClusterId()).cluster();
        ClusterOperator standbyOperator = clusterOperatorFactory.createObOperator(
                standby.getObClusterName(), standby.getObClusterId()).cluster();

        ObCluster primaryCluster = primaryOperator.getCluster();
        ObCluster standbyCluster = standbyOperator.getCluster();
        // The minimum is compared with ObSdkUtils.versionBefore, so only a version that it orders
        // before "2.2.50" is reported.
        checkObVersion(primaryOperator, primaryCluster, holder, "2.2.50");
        checkObVersion(standbyOperator, standbyCluster, holder, "2.2.50");
        checkSyncStatus(standbyCluster, holder, ObSyncStatus.VALID);

        checkSwitchoverStatus(primaryOperator, primaryCluster, holder, SwitchOverStatus.TO_STANDBY);
        checkProtectionMode(primaryCluster, holder, ProtectionMode.MAXIMUM_PERFORMANCE);

        return preCheckResult(holder);
    }

    /**
     * Failover requires the primary to be STOPPED or UNAVAILABLE and the standby to be RUNNING or
     * FAILOVER. Because the primary is expected to be down, only the standby gets an operator.
     * Version 2.2.76 and the protection mode are read from the standby.
     */
    private ObClusterPreCheckResult innerFailoverPreCheck(McObCluster primary, McObCluster standby,
            CheckItemHolder holder) {
        ClusterOperator standbyOperator = clusterOperatorFactory.createObOperator(
                standby.getObClusterName(), standby.getObClusterId()).cluster();
        checkClusterStatus(primary, holder, Arrays.asList(ObClusterStatus.STOPPED, ObClusterStatus.UNAVAILABLE));
        checkClusterStatus(standby, holder, Arrays.asList(ObClusterStatus.RUNNING, ObClusterStatus.FAILOVER));

        // Collects every STANDBY-type cluster that shares this OB cluster name, as reported by the
        // leader. The list includes the target standby itself.
        List<McObCluster> allStandbyClusters = getStandbyMcObClusters(standby.getObClusterName());
        checkNotExistsOtherFailoverCluster(standby, allStandbyClusters, holder);
        checkStandbyClustersSyncStatus(allStandbyClusters, holder);

        ObCluster cluster = standbyOperator.getCluster();
        checkObVersion(standbyOperator, cluster, holder, "2.2.76");
        checkProtectionMode(cluster, holder, ProtectionMode.MAXIMUM_PERFORMANCE);
        return preCheckResult(holder);
    }

    /**
     * Adds two checks to the usual status, version and protection checks. Every standby server
     * must be RUNNING in the local metadb, and the new name must be free. The OB side must also
     * accept the disconnect through verifyDisconnectStandbyCluster.
     */
    private ObClusterPreCheckResult innerDisconnectStandbyClusterPreCheck(McObCluster primary, McObCluster standby,
            String newClusterName, CheckItemHolder holder) {

        checkClusterStatus(primary, holder, Collections.singletonList(ObClusterStatus.RUNNING));
        checkClusterStatus(standby, holder, Collections.singletonList(ObClusterStatus.RUNNING));
        checkServerStatus(standby, holder, Collections.singletonList(ObServerStatus.RUNNING));
        ClusterOperator primaryOperator = clusterOperatorFactory.createObOperator(
                primary.getObClusterName(), primary.getObClusterId()).cluster();
        ClusterOperator standbyOperator = clusterOperatorFactory.createObOperator(
                standby.getObClusterName(), standby.getObClusterId()).cluster();

        ObCluster primaryCluster = primaryOperator.getCluster();
        ObCluster standbyCluster = standbyOperator.getCluster();
        checkObVersion(primaryOperator, primaryCluster, holder, "2.2.77");
        checkObVersion(standbyOperator, standbyCluster, holder, "2.2.77");

        checkProtectionMode(primaryCluster, holder, ProtectionMode.MAXIMUM_PERFORMANCE);

        checkNotExistsClusterName(holder, newClusterName);
        checkDisconnectVerifySuccess(standbyOperator, standby, holder, newClusterName);

        // The count logged here includes failures from the server, name and OB-side verification
        // checks.
        log.info("clusterId = {}, end disconnect standby cluster pre-check, invalid count:{}",
                standby.getOcpObClusterId(), holder.getInvalidCount());
        return preCheckResult(holder);
    }

    /**
     * Reads the servers from the local entity, not from the live cluster. It reports one item
     * listing every failing IP: with servers at RUNNING and STOPPED, only the STOPPED server's IP
     * is listed. An empty server list records nothing.
     */
    private void checkServerStatus(McObCluster standbyCluster, CheckItemHolder holder, List<ObServerStatus> statuses) {
        ObClusterEntity standby = clusterDaoManager.nullSafeGetCluster(standbyCluster.getOcpObClusterId());
        List<ObServerEntity> servers = standby.getServers();
        List<String> invalidServers = Lists.newArrayList();
        for (ObServerEntity server : servers) {
            if (!statuses.contains(server.getStatus())) {
                invalidServers.add(server.getIp());
            }
        }
        if (CollectionUtils.isNotEmpty(invalidServers)) {
            holder.invalid(
                    ErrorCodes.OB_SERVER_SPECIFIC_STATUS_REQUIRED.getKey(),
                    new Object[] {invalidServers, statuses});
        }

    }

    /**
     * Only an OceanBaseException is turned into an invalid item carrying its message; any other
     * exception escapes the pre-check.
     */
    private void checkDisconnectVerifySuccess(ClusterOperator clusterOperator, McObCluster standbyCluster,
            CheckItemHolder holder, String newCLusterName) {
        try {
            String clusterName = standbyCluster.getObClusterName();
            Long obClusterId = standbyCluster.getObClusterId();
            clusterOperator.verifyDisconnectStandbyCluster(clusterName, obClusterId, newCLusterName);
        } catch (OceanBaseException ex) {
            holder.invalid(ErrorCodes.OB_CLUSTER_DISCONNECT_STANDBY_CLUSTER_INNER_CHECK_FAILED.getKey(),
                    new Object[] {ex.getMessage()});
        }
    }

    /**
     * The match ignores case, so "cluster_a" collides with "CLUSTER_A". The loop returns at the
     * first match, so at most one item is recorded.
     */
    private void checkNotExistsClusterName(CheckItemHolder holder, String newClusterName) {
        // check not exists clusterName
        List<McObCluster> allObClusters = getAllObClusters();
        for (McObCluster cluster : allObClusters) {
            if (cluster.getObClusterName().equalsIgnoreCase(newClusterName)) {
                holder.invalid(ErrorCodes.OB_CLUSTER_DISCONNECT_STANDBY_CLUSTER_INVALID_CLUSTER_NAME.getKey(),
                        new Object[] {newClusterName});
                return;
            }
        }
    }

    /**
     * Only the OCP cluster this code runs in is checked; any status other than NORMAL fails.
     */
    private void checkOcpClusterStatus(CheckItemHolder holder) {
        OcpCluster currentOcpCluster = ocpClusterManager.getCurrentOcpCluster();
        OcpClusterStatus status = currentOcpCluster.getStatus();
        if (!OcpClusterStatus.NORMAL.equals(status)) {
            holder.invalid(ErrorCodes.MC_OCP_CLUSTER_INVALID_STATUS.getKey(),
                    new Object[] {currentOcpCluster.getId(), status});
        }
    }

    /**
     * Each OCP cluster's version is compared with the current cluster's version as an exact string
     * through StringUtils.equals. Every mismatch adds its own item. The current cluster always
     * matches itself.
     */
    private void checkOcpClusterVersion(CheckItemHolder holder) {
        List<OcpCluster> allOcpClusters = ocpClusterManager.getAllOcpClusters();
        OcpCluster currentOcpCluster = ocpClusterManager.getCurrentOcpCluster();
        String requiredVersion = currentOcpCluster.getVersion();
        for (OcpCluster cluster : allOcpClusters) {
            String version = cluster.getVersion();
            if (!StringUtils.equals(requiredVersion, cluster.getVersion())) {
                holder.invalid(ErrorCodes.MC_OCP_CLUSTER_VERSION_NOT_MATCH.getKey(),
                        new Object[] {currentOcpCluster.getId(), requiredVersion, cluster.getId(), version});
            }
        }
    }

    /**
     * A standby that cannot be connected to is logged and skipped, so it does not fail the
     * pre-check. The return leaves the lambda, so the remaining standbys are still checked. Only
     * failures while creating the operator are caught; a failure in getCluster escapes.
     */
    private void checkStandbyClustersSyncStatus(List<McObCluster> allStandbyClusters, CheckItemHolder holder) {
        allStandbyClusters.forEach(standby -> {
            String clusterName = standby.getObClusterName();
            Long obClusterId = standby.getObClusterId();
            ClusterOperator standbyOperator;
            try {
                standbyOperator = clusterOperatorFactory.createObOperator(clusterName, obClusterId).cluster();
            } catch (Exception ex) {
                log.warn("failed to connect standby cluster:{}:{}, skip check sync status.", clusterName, obClusterId);
                return;
            }
            ObCluster cluster = standbyOperator.getCluster();
            checkSyncStatus(cluster, holder, ObSyncStatus.VALID);
        });
    }

    /**
     * Looks for another standby with the same name that is already in FAILOVER, which would make a
     * second failover conflict. The target is recognised by its OB cluster id and skipped.
     */
    private void checkNotExistsOtherFailoverCluster(McObCluster target, List<McObCluster> allStandbys,
            CheckItemHolder holder) {
        String clusterName = target.getObClusterName();
        allStandbys.forEach(cluster -> {
            Long obClusterId = cluster.getObClusterId();
            if (obClusterId.equals(target.getObClusterId())) {
                return;
            }
            // check all standby clusters
            Long ocpClusterId = cluster.getOcpClusterId();
            OcpCluster ocpCluster = ocpClusterManager.getOcpCluster(ocpClusterId);

            // An unreachable OCP cluster is skipped with a warning, so its standbys cannot block
            // the failover.
            if (!ocpCluster.connectable()) {
                log.warn("ocp cluster metadb is not connectable, skip check cluster status, ocp cluster id:{}",
                        ocpCluster.getId());
                return;
            }

            ObClusterOperationManager operationManager = OcpMultiClusterOperationManagers
                    .getObClusterOperationManager(ocpCluster);
            ObClusterStatus status = operationManager.getObClusterStatus(clusterName, obClusterId);
            if (ObClusterStatus.FAILOVER.equals(status)) {
                holder.invalid(ErrorCodes.OB_CLUSTER_FAILOVER_CLUSTER_ALREADY_EXISTS.getKey(),
                        new Object[] {clusterName, obClusterId});
            }
        });
    }

    /**
     * The raw protection mode of the live cluster is converted with ProtectionMode.fromValue
     * before it is compared with the required mode.
     */
    private void checkProtectionMode(ObCluster obCluster, CheckItemHolder holder, ProtectionMode requiredMode) {
        ProtectionMode protectionMode = ProtectionMode.fromValue(obCluster.getProtectionMode());
        if (!protectionMode.equals(requiredMode)) {
            holder.invalid(ErrorCodes.OB_CLUSTER_SWITCH_CLUSTER_UNSUPPORTED_PROTECTION_MODE.getKey(),
                    new Object[] {protectionMode});
        }
    }

    /**
     * The switchover status comes from the operator's own query; obCluster only supplies the name
     * for the message.
     */
    private void checkSwitchoverStatus(ClusterOperator operator, ObCluster obCluster, CheckItemHolder holder,
            SwitchOverStatus requiredStatus) {
        SwitchOverInfo switchOverInfo = operator.getSwitchOverInfo();
        SwitchOverStatus status = switchOverInfo.getStatus();
        if (!requiredStatus.equals(status)) {
            holder.invalid(ErrorCodes.OB_CLUSTER_SWITCHOVER_STATUS_NOT_READY.getKey(),
                    new Object[] {obCluster.getClusterName(), status, switchOverInfo.getSwitchoverInfo()});
        }
    }

    /**
     * The sync status is derived from the live cluster's getClusterStatus value through
     * ObSyncStatus.fromValue.
     */
    private void checkSyncStatus(ObCluster obCluster, CheckItemHolder holder, ObSyncStatus requiredStatus) {
        ObSyncStatus syncStatus = ObSyncStatus.fromValue(obCluster.getClusterStatus());
        if (!requiredStatus.equals(syncStatus)) {
            holder.invalid(ErrorCodes.OB_CLUSTER_SYNC_STATUS_INVALID.getKey(),
                    new Object[] {obCluster.getClusterName(), obCluster.getClusterId(), requiredStatus});
        }
    }

    private void checkObVersion(ClusterOperator operator, ObCluster cluster, CheckItemHolder holder, String minObVersion) {
        String version = operator.getObVersion();
        if (ObSdkUtils.versionBefore(version, minObVersion)) {
            holder.invalid(ErrorCodes.OB_CLUSTER_VERSION_NOT_VALID.getKey(),
                    new Object[] {cluster.getClusterName(), cluster.getClusterId(), minObVersion});
        }
    }

    /**
     * Reads the OB cluster's status from the metadata of the OCP cluster that manages it, not from
     * the cluster itself. Any status outside requiredStatus fails, and the item names the cluster
     * as "name:obClusterId".
     */
    private void checkClusterStatus(McObCluster mcObCluster, CheckItemHolder holder,
            List<ObClusterStatus> requiredStatus) {
        String clusterName = mcObCluster.getObClusterName();
        Long obClusterId = mcObCluster.getObClusterId();
        OcpCluster ocpCluster = ocpClusterManager.getOcpCluster(mcObCluster.getOcpClusterId());
        // When that OCP cluster's metadb cannot be reached, the check is skipped, which lets the
        // pre-check pass without this status.
        if (!ocpCluster.connectable()) {
            log.warn("ocp cluster metadb is not connectable, skip check cluster status, ocp cluster id:{}",
                    ocpCluster.getId());
            return;
        }
        ObClusterOperationManager operationManager = OcpMultiClusterOperationManagers
                .getObClusterOperationManager(ocpCluster);
        ObClusterStatus status = operationManager.getObClusterStatus(clusterName, obClusterId);
        if (!requiredStatus.contains(status)) {
            holder.invalid(ErrorCodes.OB_CLUSTER_STATUS_NOT_VALID.getKey(),
                    new Object[] {clusterName + ":" + obClusterId, status});
        }
    }

    /**
     * A null or non-positive lockerId means unlocked. Any positive id is reported together with
     * the cluster.
     */
    private void checkNotLocked(McObCluster mcObCluster, CheckItemHolder holder) {
        Long lockerId = mcObCluster.getLockerId();
        if (lockerId != null && lockerId > 0) {
            holder.invalid(ErrorCodes.MC_OCP_CLUSTER_OB_CLUSTER_BE_LOCKED.getKey(),
                    new Object[] {mcObCluster.getObClusterName(), mcObCluster.getObClusterId(), lockerId});
        }
    }

    /**
     * The leader's manager lists clusters by name across every OCP cluster, and the filter keeps
     * only the STANDBY type.
     */
    private List<McObCluster> getStandbyMcObClusters(String clusterName) {
        McObClusterOperationManager obClusterOperationManager = OcpMultiClusterOperationManagers
                .getLeaderMcObClusterOperationManager();
        List<McObCluster> mcObClusters = obClusterOperationManager.getAllMcObClustersByName(clusterName);
        return mcObClusters.stream().filter(cluster -> ObClusterType.STANDBY.equals(cluster.getType()))
                .collect(Collectors.toList());
    }

    /**
     * Loads the local entity and requires it to be STANDBY. It then uses the entity's name and OB
     * cluster id to fetch the standby record, and its name alone to fetch the primary, both from
     * the leader. The left side of the pair is the primary and the right side is the standby.
     */
    private Pair<McObCluster, McObCluster> getPrimaryAndStandbyMcObCluster(Long standbyClusterId) {
        ObClusterEntity entity = clusterDaoManager.nullSafeGetCluster(standbyClusterId);
        ExceptionUtils.unExpected(ObClusterType.STANDBY.equals(entity.getType()),
                ErrorCodes.OB_CLUSTER_TYPE_NOT_VALID,
                new Object[] {entity.getId(), entity.getType()});

        McObClusterOperationManager obClusterOperationManager = OcpMultiClusterOperationManagers
                .getLeaderMcObClusterOperationManager();
        McObCluster standby = obClusterOperationManager.getMcObClusterByNameAndObClusterId(entity.getName(),
                entity.getObClusterId());
        McObCluster primary = obClusterOperationManager.getPrimaryMcObClusterByName(entity.getName());
        return new Pair<>(primary, standby);
    }

    /**
     * Lists every OB cluster known to the leader, across all OCP clusters;
     * checkNotExistsClusterName uses it for its name-uniqueness check.
     */
    private List<McObCluster> getAllObClusters() {
        McObClusterOperationManager obClusterOperationManager = OcpMultiClusterOperationManagers
                .getLeaderMcObClusterOperationManager();
        return obClusterOperationManager.listAllObClusters();
    }

    /**
     * Each check item is stored under its validity flag with its message translated from its i18n
     * key and arguments. With no items, an empty result is returned.
     */
    private ObClusterPreCheckResult preCheckResult(CheckItemHolder holder) {
        ObClusterPreCheckResult result = new ObClusterPreCheckResult();
        List<CheckItem> checkItems = holder.getCheckItems();
        if (CollectionUtils.isNotEmpty(checkItems)) {
            checkItems.forEach(checkItem -> result.put(checkItem.isValid(),
                    i18nService.i18n(checkItem.getI18nKey(), checkItem.getArgs())));
        }
        return result;
    }
}
