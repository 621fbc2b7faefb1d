/*
 * Copies this OCP's inventory of OB clusters, OB tenants and OBProxy clusters into the leader
 * OCP's multi-cluster tables, tagging each record with the current OCP cluster id. init runs
 * asynchronously once the application is ready and starts the syncs when a leader exists that is
 * not older than this OCP. Each public sync checks the leader, then passes its worker to
 * runInLeaderTransaction with its own error code. Every worker reads local state and the leader's
 * records for this OCP, deletes records that are no longer present and saves the missing ones.
 */
package com.veldevel.ocp.ha.mc;

import com.google.common.collect.Sets;
import com.veldevel.ocp.common.util.SafeExecutor;
import com.veldevel.ocp.core.constant.ob.cluster.ObClusterStatus;
import com.veldevel.ocp.core.constant.ob.cluster.ObClusterType;
import com.veldevel.ocp.core.constant.ob.cluster.ObSyncStatus;
import com.veldevel.ocp.core.exception.UnexpectedException;
import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.core.mc.OcpClusterManager;
import com.veldevel.ocp.core.mc.management.model.OcpCluster;
import com.veldevel.ocp.core.mc.operation.McObClusterOperationManager;
import com.veldevel.ocp.core.mc.operation.McObProxyClusterOperationManager;
import com.veldevel.ocp.core.mc.operation.McObTenantOperationManager;
import com.veldevel.ocp.core.mc.operation.OcpMultiClusterOperationManagers;
import com.veldevel.ocp.core.mc.operation.model.McObCluster;
import com.veldevel.ocp.core.mc.operation.model.McObProxyCluster;
import com.veldevel.ocp.core.mc.operation.model.McObTenant;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObClusterEntity;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObClusterOverview;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObTenantEntity;
import com.veldevel.ocp.core.metadb.repo.obproxy.entity.ObproxyClusterEntity;
import com.veldevel.ocp.core.util.ExceptionUtils;
import com.veldevel.ocp.obops.cluster.ClusterDaoManager;
import com.veldevel.ocp.obsdk.connector.ConnectionMode;
import com.veldevel.ocp.obsdk.connector.ObServerAddr;
import com.veldevel.ocp.obsdk.operator.ResourceOperator;
import com.veldevel.ocp.obsdk.operator.resource.model.ObUnit;
import com.veldevel.ocp.obsdk.util.ObSdkUtils;
import com.veldevel.ocp.service.ob.obsdk.factory.SystemObOperatorFactory;
import com.veldevel.ocp.service.obproxy.ObproxyDaoManager;

import jakarta.annotation.Resource;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.compress.utils.Lists;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;

@Slf4j
public class OcpMultiClusterSyncServiceImpl implements OcpMultiClusterSyncService {
    @Resource
    private OcpClusterManager ocpClusterManager;
    @Resource
    private ClusterDaoManager clusterDaoManager;
    @Resource
    private ObproxyDaoManager obproxyDaoManager;
    @Resource
    private SystemObOperatorFactory obOperatorFactory;

    /**
     * Runs off the startup thread after the application is ready; when there is no leader, nothing
     * is synced.
     */
    @EventListener(ApplicationReadyEvent.class)
    @Async
    public void init() {
        OcpCluster leaderOcpCluster = ocpClusterManager.getLeaderOcpCluster();
        OcpCluster currentOcpCluster = ocpClusterManager.getCurrentOcpCluster();
        if (leaderOcpCluster != null) {
            // A leader older than this OCP is left untouched, so none of the three tables is
            // synced.
            if (ObSdkUtils.versionBefore(leaderOcpCluster.getVersion(), currentOcpCluster.getVersion())) {
                log.warn("Leader ocp version is before current ocp version, just skip to sync mc tables.");
                return;
            }
            // Each sync goes through its own SafeExecutor call; the OB cluster sync runs whatever
            // the leader version.
            SafeExecutor.execute(() -> syncMcObCluster(leaderOcpCluster));
            // The tenant table is synced only when versionAfter accepts the leader version against
            // 4.3.0.
            if (ObSdkUtils.versionAfter(leaderOcpCluster.getVersion(), "4.3.0")) {
                SafeExecutor.execute(() -> syncMcObTenant(leaderOcpCluster));
            }
            // The OBProxy table is synced only when versionAfter accepts the leader version
            // against 4.3.1.
            if (ObSdkUtils.versionAfter(leaderOcpCluster.getVersion(), "4.3.1")) {
                SafeExecutor.execute(() -> syncMcObProxyCluster(leaderOcpCluster));
            }
        }
    }

    @Override
    public void syncMcObCluster(OcpCluster leader) {
        // A null leader fails with the leader-not-found error. The current and leader cluster ids
        // are passed with the sync-failed error code to the transaction runner.
        ExceptionUtils.require(leader != null, ErrorCodes.MC_OCP_CLUSTER_LEADER_NOT_FOUND);
        OcpCluster currentOcpCluster = ocpClusterManager.getCurrentOcpCluster();
        ocpClusterManager.runInLeaderTransaction(() -> syncMcObCluster0(leader, currentOcpCluster), leader,
                ErrorCodes.MC_OB_CLUSTER_SYNC_FAILED, currentOcpCluster.getId(), leader.getId());
    }

    @Override
    public void syncMcObTenant(OcpCluster leader) {
        ExceptionUtils.require(leader != null, ErrorCodes.MC_OCP_CLUSTER_LEADER_NOT_FOUND);
        OcpCluster currentOcpCluster = ocpClusterManager.getCurrentOcpCluster();
        ocpClusterManager.runInLeaderTransaction(() -> syncMcObTenant0(leader, currentOcpCluster), leader,
                ErrorCodes.MC_OB_TENANT_SYNC_FAILED, currentOcpCluster.getId(), leader.getId());
    }

    @Override
    public void syncMcObProxyCluster(OcpCluster leader) {
        ExceptionUtils.require(leader != null, ErrorCodes.MC_OCP_CLUSTER_LEADER_NOT_FOUND);
        OcpCluster currentOcpCluster = ocpClusterManager.getCurrentOcpCluster();
        ocpClusterManager.runInLeaderTransaction(() -> syncMcObProxyCluster0(leader, currentOcpCluster), leader,
                ErrorCodes.MC_OBPROXY_CLUSTER_SYNC_FAILED, currentOcpCluster.getId(), leader.getId());
    }

    private void syncMcObCluster0(OcpCluster leader, OcpCluster current) {
        // Abandoned clusters and clusters whose sync status is disabled-with-read-only are left
        // out, so any leader record for them is deleted below.
        List<ObClusterOverview> allOverviews = clusterDaoManager.allClusterOverviews().stream()
                .filter(e -> !ObClusterStatus.ABANDONED.equals(e.getStatus()))
                .filter(e -> !ObSyncStatus.DISABLED_WITH_READ_ONLY.equals(e.getSyncStatus()))
                .collect(Collectors.toList());
        Long currentOcpClusterId = current.getId();
        Set<McObCluster> mcObClusters = allOverviews.stream()
                .map(overview -> McObCluster.fromOverview(overview, currentOcpClusterId))
                .collect(Collectors.toSet());

        McObClusterOperationManager leaderObClusterOperationManager = OcpMultiClusterOperationManagers.getMcObClusterOperationManager(leader);
        // Holds only the leader's records for this OCP; records of other OCP clusters are not
        // compared.
        Set<McObCluster> currentMcObClusters = new HashSet<>(leaderObClusterOperationManager.findMcObClusterByOcpClusterId(current.getId()));

        // found clusters that removed in current cluster
        Set<McObCluster> mcObClustersToBeDeleted = new HashSet<>(currentMcObClusters);
        // Both differences rely on McObCluster equality. With local {A, B} and leader {B, C}, C is
        // deleted and A is saved. A record whose fields changed lands in both sets, so its old row
        // is deleted before the new one is saved.
        mcObClustersToBeDeleted.removeAll(mcObClusters);
        // find clusters saved in leader clusters
        Set<McObCluster> mcObClustersToBeSaved = new HashSet<>(mcObClusters);
        mcObClustersToBeSaved.removeAll(currentMcObClusters);

        for (McObCluster mcObCluster : mcObClustersToBeDeleted) {
            leaderObClusterOperationManager.deleteByClusterNameAndObClusterId(
                    mcObCluster.getObClusterName(), mcObCluster.getObClusterId());
        }

        for (McObCluster mcObCluster : mcObClustersToBeSaved) {
            // listObClusters is queried by name and PRIMARY type without an OCP id. A primary of
            // the same name recorded for any OCP cluster therefore throws COMMON_CONFLICT and ends
            // the sync, leaving later records in this loop unsaved.
            if (ObClusterType.PRIMARY.equals(mcObCluster.getType())) {
                List<McObCluster> primaryObClusters = leaderObClusterOperationManager.listObClusters(
                        mcObCluster.getObClusterName(), ObClusterType.PRIMARY);
                if (primaryObClusters.size() > 0) {
                    // just error out, do not update leader ob clusters
                    log.error("found primary cluster {} conflict", mcObCluster.getObClusterName());
                    throw new UnexpectedException(ErrorCodes.COMMON_CONFLICT);
                }
            }
            leaderObClusterOperationManager.saveMcObCluster(mcObCluster);
        }
    }

    private void syncMcObProxyCluster0(OcpCluster leader, OcpCluster current) {
        List<ObproxyClusterEntity> obproxyClusterEntityList = obproxyDaoManager.listAllObProxyClusters();
        McObProxyClusterOperationManager mcObProxyClusterOperationManager = OcpMultiClusterOperationManagers.getMcObProxyClusterOperationManager(leader);
        List<McObProxyCluster> currentMcObProxyClusters = new ArrayList<>();

        obproxyClusterEntityList.forEach(obproxyCluster -> {
            if (!obproxyCluster.isEmptyCluster()
                    && ObSdkUtils.versionAfter(obproxyCluster.getMinVersion(), "4.3.1.0")) {
                currentMcObProxyClusters.add(McObProxyCluster.of(current.getId(), obproxyCluster.getId(),
                        obproxyCluster.getName()));
            }
        });
        List<McObProxyCluster> mcObProxyClusters = mcObProxyClusterOperationManager.listMcObProxyClusters(current.getId());

        // Both lists are compared with contains, so McObProxyCluster equality decides the match.
        // With local {p1, p2} and leader {p2, p3}, p3 is deleted and p1 is saved.
        List<McObProxyCluster> deleteObProxyClusters = mcObProxyClusters.stream()
                .filter(cluster -> !currentMcObProxyClusters.contains(cluster))
                .collect(Collectors.toList());
        List<McObProxyCluster> newObProxyClusters = currentMcObProxyClusters.stream()
                .filter(cluster -> !mcObProxyClusters.contains(cluster))
                .collect(Collectors.toList());

        // Deletion is by OCP id and proxy cluster id and runs before the saves.
        deleteObProxyClusters.forEach(
                cluster -> mcObProxyClusterOperationManager.deleteMcObProxyCluster(cluster.getOcpClusterId(),
                        cluster.getObproxyClusterId()));
        newObProxyClusters.forEach(mcObProxyClusterOperationManager::saveMcObProxyCluster);
    }

    private void syncMcObTenant0(OcpCluster leader, OcpCluster current) {
        log.info("Sync all tenant info to mc ob tenants");
        List<ObClusterEntity> allClusters = clusterDaoManager.allCluster().stream()
                .filter(cluster -> ObSdkUtils.versionAfter(cluster.getObVersion(),
                        "4.0.0.0")).collect(Collectors.toList());

        McObTenantOperationManager obTenantOperationManager = OcpMultiClusterOperationManagers.getMcObTenantOperationManager(leader);
        // Holds the leader's tenant records for this OCP, grouped by the cluster name stored on
        // each record.
        Map<String, List<McObTenant>> allMcObTenants = obTenantOperationManager
                .listMcObTenantByOcpClusterId(current.getId()).stream()
                .collect(Collectors.groupingBy(McObTenant::getClusterName));

        List<McObTenant> allNewTenants = Lists.newArrayList();
        List<Long> deletedMcObTenantIdList = Lists.newArrayList();
        // deleted clusters
        deletedMcObTenantIdList.addAll(findDeletedClusterTenantIds(allMcObTenants, allClusters));
        // A primary and its standby share a name, so their tenants are matched against all clusters of the name.
        Map<String, Set<Long>> tenantIdsByClusterName = allClusters.stream()
                .collect(Collectors.groupingBy(ObClusterEntity::getName, Collectors.flatMapping(
                        c -> c.getTenants().stream().map(ObTenantEntity::getId), Collectors.toSet())));

        for (ObClusterEntity cluster : allClusters) {
            // actual ob cluster sync
            log.info("Sync cluster {} tenants info to mc ob tenant", cluster.getName());
            // Tenant ids already recorded under this cluster's name, or an empty set when the name
            // has none.
            Set<Long> currentMcObTenantIdList = allMcObTenants.getOrDefault(cluster.getName(), new ArrayList<>())
                    .stream().map(McObTenant::getTenantId).collect(Collectors.toSet());
            List<ObTenantEntity> tenants = cluster.getTenants();
            // delete tenant record when ob tenant is removed from every cluster of this name
            Sets.SetView<Long> deletedTenants =
                    Sets.difference(currentMcObTenantIdList, tenantIdsByClusterName.get(cluster.getName()));
            // Sets.difference is a live view; adding it here copies the ids out. The lookup cannot
            // miss, because the map was built from the same cluster list. With recorded ids {1, 2,
            // 3} and tenants {1, 3} across all clusters of the name, tenant 2 is queued for
            // deletion.
            deletedMcObTenantIdList.addAll(deletedTenants);
            log.info("Tenants {} in cluster {} were deleted, delete them in mc ob tenant", deletedTenants,
                    cluster.getName());

            // add missing ob tenant records
            List<ObTenantEntity> newTenants = tenants.stream()
                    .filter(t -> !currentMcObTenantIdList.contains(t.getId()))
                    .collect(Collectors.toList());
            // New tenants are those of this cluster whose id is not yet recorded under its name;
            // each is tagged with the current OCP id.
            List<McObTenant> newMcTenants = newTenants.stream()
                    .map(t -> McObTenant.fromEntity(t, current.getId()))
                    .collect(Collectors.toList());
            log.info("Attach {} new tenants of cluster:{}", CollectionUtils.size(newTenants),
                    cluster.getName());
            // When units cannot be listed, the new tenants are still saved, but without access
            // points being set.
            Optional<Map<String, List<ObUnit>>> allObUnits = tryGetAllUnits(cluster);
            allObUnits.ifPresent(unitMap -> {
                // Each access point pairs a unit's server IP with the SQL port of the cluster's
                // first server.
                Integer sqlPort = cluster.getServers().get(0).getSqlPort();
                newMcTenants.forEach(t -> {
                    // A tenant with no units in the map gets no access points.
                    List<ObUnit> obUnits = unitMap.getOrDefault(t.getTenantName(), new ArrayList<>());
                    List<ObServerAddr> accessPoints = obUnits.stream().map(unit -> new ObServerAddr(unit.getSvrIp(),
                            sqlPort)).collect(Collectors.toList());
                    log.info("Tenant {} access points:{}", t.getTenantName(), accessPoints);
                    t.setAccessPoints(accessPoints);
                });
            });
            allNewTenants.addAll(newMcTenants);
        }

        // Deletions of both vanished clusters and vanished tenants go in a single call before any
        // saves, and only when there is something to delete.
        if (CollectionUtils.isNotEmpty(deletedMcObTenantIdList)) {
            obTenantOperationManager.deleteMcObTenants(current.getId(), deletedMcObTenantIdList);
        }
        allNewTenants.forEach(obTenantOperationManager::saveMcObTenant);
        log.info("Sync all tenant info to mc ob tenants success");
    }

    private List<Long> findDeletedClusterTenantIds(Map<String, List<McObTenant>> allMcObTenants,
                                                   List<ObClusterEntity> allClusters) {
        List<Long> deletedTenantIds = Lists.newArrayList();
        Set<String> allClusterNames = allClusters.stream().map(ObClusterEntity::getName).collect(Collectors.toSet());
        // Every cluster name in the leader records without a matching local cluster contributes
        // all of its tenant ids. With records under c1 and c2 and only c1 local, every c2 tenant
        // id is returned.
        allMcObTenants.forEach((clusterName, tenantList) -> {
            if (!allClusterNames.contains(clusterName)) {
                deletedTenantIds.addAll(tenantList.stream().map(McObTenant::getTenantId).collect(Collectors.toList()));
            }
        });
        return deletedTenantIds;
    }

    private Optional<Map<String, List<ObUnit>>> tryGetAllUnits(ObClusterEntity cluster) {
        // Units are listed only for clusters that can be connected and are not unavailable, over a
        // direct connection, and are grouped by tenant name.
        if (cluster.getStatus().canBeConnected() && !cluster.getStatus().isUnavailable()) {
            try {
                ResourceOperator resourceOperator =
                        obOperatorFactory.createResourceOperator(cluster.getId(), ConnectionMode.DIRECT);
                List<ObUnit> obUnits = resourceOperator.listAllUnits();
                return Optional.of(obUnits.stream().collect(Collectors.groupingBy(ObUnit::getTenantName)));
            } catch (Exception ex) {
                log.warn("Failed to list all units of cluster {}", cluster.getName(), ex);
                return Optional.empty();
            }
        } else {
            log.warn("Cluster {} is not connectable, skip list all ob units", cluster.getName());
            return Optional.empty();
        }
    }

}
