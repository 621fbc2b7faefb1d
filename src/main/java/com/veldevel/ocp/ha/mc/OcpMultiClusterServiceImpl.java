/*
 * Manages how a local OCP cluster joins, leaves and changes roles within a group of OCP clusters
 * that share records through their metadbs. Register and leave act directly: they open connections
 * to the leader's metadb from stored or supplied connection properties and write records on both
 * sides. Failover and switchover validate state, then submit an ordered task template whose
 * context carries the current, leader and follower ids. Lock and unlock calls mark ob clusters or
 * tenants as held by the current cluster inside one leader transaction. Leave, failover,
 * switchover and delete each have a precheck that runs similar checks but collects every finding
 * in a CheckItemHolder and returns translated messages instead of throwing.
 */
package com.veldevel.ocp.ha.mc;

import static com.veldevel.ocp.core.task.common.ContextKey.MC_OCP_CLUSTER_CURRENT_ID;
import static com.veldevel.ocp.core.task.common.ContextKey.MC_OCP_CLUSTER_FOLLOWER_ID_LIST;
import static com.veldevel.ocp.core.task.common.ContextKey.MC_OCP_CLUSTER_LEADER_ID;
import static com.veldevel.ocp.core.task.common.ContextKey.MC_OPERATION_DEMO_TASK_NAME;
import static com.veldevel.ocp.core.task.common.ContextKey.MC_OPERATION_REMOTE_CALL_CALLER_ID;
import static com.veldevel.ocp.core.task.common.ContextKey.MC_OPERATION_REMOTE_CALL_EXECUTOR_ID;
import static com.veldevel.ocp.core.task.common.ContextKey.MC_OPERATION_REMOTE_CALL_LEADER_ID;

import com.veldevel.ocp.common.util.CopyUtils;
import com.veldevel.ocp.core.common.OcpClusterView;
import com.veldevel.ocp.core.constant.ob.cluster.ObClusterType;
import com.veldevel.ocp.core.constant.ob.tenant.ServiceNameStatus;
import com.veldevel.ocp.core.distributed.event.DistributedEventPublisher;
import com.veldevel.ocp.core.exception.UnexpectedException;
import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.core.i18n.I18nService;
import com.veldevel.ocp.core.mc.OcpClusterManager;
import com.veldevel.ocp.core.mc.connection.OcpMetadbConnectProperties;
import com.veldevel.ocp.core.mc.connection.OcpMetadbConnectTemplate;
import com.veldevel.ocp.core.mc.enums.OcpClusterRole;
import com.veldevel.ocp.core.mc.enums.OcpClusterStatus;
import com.veldevel.ocp.core.mc.enums.RegisterStatus;
import com.veldevel.ocp.core.mc.management.OcpClusterOperationManager;
import com.veldevel.ocp.core.mc.management.OcpMultiClusterManagementManagers;
import com.veldevel.ocp.core.mc.management.model.LocalOcpClusterStatus;
import com.veldevel.ocp.core.mc.management.model.OcpCluster;
import com.veldevel.ocp.core.mc.operation.McObClusterOperationManager;
import com.veldevel.ocp.core.mc.operation.McObProxyClusterOperationManager;
import com.veldevel.ocp.core.mc.operation.McObTenantOperationManager;
import com.veldevel.ocp.core.mc.operation.OcpMultiClusterOperationManagers;
import com.veldevel.ocp.core.mc.operation.model.McObCluster;
import com.veldevel.ocp.core.mc.operation.model.McObTenant;
import com.veldevel.ocp.core.mc.replication.manager.ReplicationTaskManager;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObClusterOverview;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObTenantOverview;
import com.veldevel.ocp.core.security.AuthenticationFacade;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.engine.constants.TaskType;
import com.veldevel.ocp.core.task.engine.manager.TaskInstanceManager;
import com.veldevel.ocp.core.task.engine.model.TaskInstance;
import com.veldevel.ocp.core.task.runtime.Node;
import com.veldevel.ocp.core.task.runtime.Template;
import com.veldevel.ocp.core.task.runtime.TemplateBuilder;
import com.veldevel.ocp.core.util.ExceptionUtils;
import com.veldevel.ocp.ha.mc.constants.DemoTaskType;
import com.veldevel.ocp.ha.mc.model.CurrentOcpClusterView;
import com.veldevel.ocp.ha.mc.model.OcpOperationPreCheckResult;
import com.veldevel.ocp.ha.mc.model.RegisterOcpClusterParam;
import com.veldevel.ocp.ha.mc.operation.task.demo.DemoLocalTask;
import com.veldevel.ocp.ha.mc.operation.task.demo.DemoRemoteTask;
import com.veldevel.ocp.ha.mc.operation.task.demo.FailedDemoTask;
import com.veldevel.ocp.ha.mc.operation.task.demo.SuccessfulDemoTask;
import com.veldevel.ocp.obops.cluster.ClusterDaoManager;
import com.veldevel.ocp.obops.cluster.model.CheckItem;
import com.veldevel.ocp.obops.cluster.model.CheckItemHolder;
import com.veldevel.ocp.obops.tenant.TenantDaoManager;
import com.veldevel.ocp.obsdk.operator.tenant.model.TenantRole;
import com.veldevel.ocp.service.obproxy.event.ResetAllProxyIdEvent;
import com.veldevel.ocp.service.task.business.mc.operation.ocp.DisableAllReplicationTask;
import com.veldevel.ocp.service.task.business.mc.operation.ocp.ModifyCurrentStatusFromNormalToSwitchingTask;
import com.veldevel.ocp.service.task.business.mc.operation.ocp.ModifyCurrentStatusFromSwitchingToNormalTask;
import com.veldevel.ocp.service.task.business.mc.operation.ocp.OcpFailoverModifyCandidateConfigRoleTask;
import com.veldevel.ocp.service.task.business.mc.operation.ocp.OcpFailoverModifyCandidateRoleTask;
import com.veldevel.ocp.service.task.business.mc.operation.ocp.OcpFailoverModifyCurrentRoleTask;
import com.veldevel.ocp.service.task.business.mc.operation.ocp.OcpSwitchoverCheckFormerLeaderRoleSyncTask;
import com.veldevel.ocp.service.task.business.mc.operation.ocp.OcpSwitchoverCheckFormerLeaderStatusSyncTask;
import com.veldevel.ocp.service.task.business.mc.operation.ocp.OcpSwitchoverCheckNewLeaderRoleSyncTask;
import com.veldevel.ocp.service.task.business.mc.operation.ocp.OcpSwitchoverModifyCandidateConfigRoleTask;
import com.veldevel.ocp.service.task.business.mc.operation.ocp.OcpSwitchoverModifyCandidateRoleTask;
import com.veldevel.ocp.service.task.business.mc.operation.ocp.OcpSwitchoverModifyCurrentRoleTask;
import com.veldevel.ocp.service.task.business.mc.operation.ocp.OcpSwitchoverModifyCurrentStatusFromNormalToSwitchingTask;
import com.veldevel.ocp.service.task.business.mc.operation.ocp.OcpSwitchoverModifyFormerLeaderConfigRoleTask;
import com.veldevel.ocp.service.task.business.mc.operation.ocp.OcpSwitchoverModifyFormerLeaderRoleTask;
import com.veldevel.ocp.service.task.business.mc.operation.ocp.OcpSwitchoverModifyFormerLeaderStatusBackTask;
import com.veldevel.ocp.service.task.business.mc.operation.ocp.OcpSwitchoverModifyFormerLeaderStatusTask;
import com.veldevel.ocp.service.task.business.mc.operation.ocp.OcpSwitchoverWaitCurrentSyncStopTask;

import jakarta.annotation.Resource;

import java.time.OffsetDateTime;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Keeps no state of its own beyond injected services. Every call reads the current and leader
 * records afresh through OcpClusterManager and builds short-lived operation managers for that
 * call.
 */
@Slf4j
public class OcpMultiClusterServiceImpl implements OcpMultiClusterService {

    /**
     * Used only by preCheckResult, to turn each recorded check item key and its arguments into a
     * localized message.
     */
    @Autowired
    private I18nService i18nService;

    /**
     * Source of the local view: the current cluster, the leader, the full cluster list and the
     * local register status. It also runs the leader transactions used by the lock methods.
     */
    @Autowired
    private OcpClusterManager ocpClusterManager;

    /**
     * Submits the failover, switchover and demo task templates; the TaskInstance it returns is
     * what those methods hand back to callers.
     */
    @Autowired
    private TaskInstanceManager taskInstanceManager;

    /**
     * Used by leave to stop replication tasks tied to the current cluster id before local records
     * of other clusters are removed.
     */
    @Autowired
    private ReplicationTaskManager replicationTaskManager;

    /**
     * Reads the ob cluster overviews kept locally. Register compares them against the leader's
     * records to find ob clusters already held by another OCP cluster.
     */
    @Autowired
    private ClusterDaoManager obClusterDaoManager;

    /**
     * Reads local tenant overviews. Register compares them with the service names already claimed
     * in the leader's metadb.
     */
    @Autowired
    private TenantDaoManager tenantDaoManager;

    /**
     * Copies mc ob cluster, tenant and obproxy cluster data from the leader during register, after
     * every conflict check has passed.
     */
    @Autowired
    private OcpMultiClusterSyncService ocpMultiClusterSyncService;

    /**
     * Publishes the ResetAllProxyIdEvent at the end of register.
     */
    @Resource
    private DistributedEventPublisher distributedEventPublisher;

    /**
     * Supplies the user name attached to the proxy id reset event.
     */
    @Resource
    private AuthenticationFacade authenticationFacade;

    /**
     * Joins the local cluster to the leader named by the parameters. Every check runs before
     * anything is written. Then leader data is synced locally and each side saves the other's
     * record. The local register status becomes REGISTERED only as the last step, so an exception
     * thrown anywhere earlier leaves that status unchanged.
     */
    @Override
    public void register(RegisterOcpClusterParam param) {
        // Declared outside the try so the connection outlives it. leaderOcpClusterId needs no
        // initial value: the catch always throws, so the compiler sees it assigned on every path
        // that reaches the checks.
        OcpClusterOperationManager leaderOcpClusterOperationManager = null;
        Long leaderOcpClusterId;
        try {
            // Any failure while building connection properties, opening the template or reading
            // the cluster id lands in the catch below. It becomes one connect-failed error, and
            // the original exception is neither rethrown nor logged.
            OcpMetadbConnectProperties leaderConnectProperties = param.toConnectProperties();
            leaderOcpClusterOperationManager = new OcpClusterOperationManager(
                    new OcpMetadbConnectTemplate(leaderConnectProperties));
            leaderOcpClusterId = leaderOcpClusterOperationManager.getClusterId();
        } catch (Exception e) {
            log.info("leader metadb is not connectable");
            throw new UnexpectedException(ErrorCodes.MC_OCP_CLUSTER_CONNECT_FAILED, "undefined");
        }

        // 1. Check basic info.
        // 1.1 Check current ocp role
        OcpCluster currentOcpCluster = ocpClusterManager.getCurrentOcpCluster();
        // The local status must not already be REGISTERED. A second register on a cluster that has
        // already joined fails with the already-registered code and the current id.
        LocalOcpClusterStatus localStatus = ocpClusterManager.getLocalOcpClusterStatus();
        ExceptionUtils.unExpected(!RegisterStatus.REGISTERED.equals(localStatus.getRegisterStatus()),
                ErrorCodes.MC_OCP_CLUSTER_ALREADY_REGISTERED, currentOcpCluster.getId());
        // Only a non-leader may join. A leader calling register is rejected with the
        // unexpected-role error, which names FOLLOWER as the role expected.
        ExceptionUtils.unExpected(currentOcpCluster.getRole().isNotLeader(),
                ErrorCodes.MC_OCP_CLUSTER_UNEXPECTED_ROLE,
                currentOcpCluster.getId(), currentOcpCluster.getId(), OcpClusterRole.FOLLOWER);

        // 1.2 Check leader ocp role
        ExceptionUtils.unExpected(leaderOcpClusterOperationManager.getRole().isLeader(),
                ErrorCodes.MC_OCP_CLUSTER_UNEXPECTED_ROLE,
                leaderOcpClusterId, leaderOcpClusterId, OcpClusterRole.LEADER);

        // 1.3 Check leader/current version
        OcpCluster leaderOcpCluster = leaderOcpClusterOperationManager.getLeaderOcpCluster();
        // getLeaderOcpCluster reads the leader row from the remote metadb. A null result stops the
        // join before the version comparison dereferences it.
        ExceptionUtils.unExpected(null != leaderOcpCluster, ErrorCodes.MC_OCP_CLUSTER_LEADER_NOT_FOUND);
        // Versions are compared with plain equals, so any textual difference at all fails. The
        // error names both cluster ids and both versions.
        ExceptionUtils.unExpected(leaderOcpCluster.getVersion().equals(currentOcpCluster.getVersion()),
                ErrorCodes.MC_OCP_CLUSTER_VERSION_NOT_MATCH,
                currentOcpCluster.getId(), currentOcpCluster.getVersion(),
                leaderOcpCluster.getId(), leaderOcpCluster.getVersion());

        // 1.4 Check current ocp cluster id doesn't exist in leader ocp cluster
        List<OcpCluster> ocpClusters = leaderOcpClusterOperationManager.getOcpClusters();
        // Fails on the first remote record whose id equals the current id. For example, if the
        // leader already lists a cluster with the current id 5, the join fails with an id conflict
        // for 5.
        for (OcpCluster ocpCluster : ocpClusters) {
            ExceptionUtils.unExpected(!ocpCluster.getId().equals(currentOcpCluster.getId()),
                    ErrorCodes.MC_OCP_CLUSTER_ID_CONFLICT, currentOcpCluster.getId());
        }

        // 1.5 Check time of two ocp metadb
        OffsetDateTime leaderOcpMetadbTime = leaderOcpClusterOperationManager.getCurrentTime();
        OffsetDateTime now = OffsetDateTime.now();
        // Both bounds are strict, so drift must be under one second either way. With a local time
        // of 12:00:00.000, a leader time of 12:00:00.600 passes, while 12:00:01.000 or
        // 11:59:59.000 fails with the time-difference error.
        ExceptionUtils.unExpected(now.minusSeconds(1).isBefore(leaderOcpMetadbTime)
                        && now.plusSeconds(1).isAfter(leaderOcpMetadbTime),
                ErrorCodes.MC_OCP_CLUSTER_TIME_DIFF_TOO_LARGE, now, leaderOcpMetadbTime);
        // 2. Check ocp cluster detail consistency
        OcpClusterOperationManager currentOcpClusterOperationManager = new OcpClusterOperationManager(
                new OcpMetadbConnectTemplate(currentOcpCluster.getConnectProperties()));

        // 2.1 Check ocp cluster topo information consistency
        // 2.1.1 Check ob cluster
        checkObClustersConflict(leaderOcpCluster, currentOcpCluster);

        // 2.1.2 Check service name conflict
        checkTenantServiceNameConflict(leaderOcpCluster, currentOcpCluster);

        // 2.1.3 Check locked mc ob cluster related to current ocp cluster
        McObClusterOperationManager leaderObClusterOperationManager =
                new McObClusterOperationManager(new OcpMetadbConnectTemplate(leaderOcpCluster.getConnectProperties()));
        // Any ob cluster that the leader shows as locked for the current id blocks the join; the
        // error reports how many were found.
        List<McObCluster> lockedMcObClusters = leaderObClusterOperationManager
                .findLockedMcObClusterByOcpClusterId(currentOcpCluster.getId());
        ExceptionUtils.unExpected(lockedMcObClusters.size() == 0,
                ErrorCodes.MC_OB_CLUSTER_LOCKED,
                currentOcpCluster.getId(), lockedMcObClusters.size());

        // 3.1 Register ocp cluster detail info
        // 3.1.1 Sync mc ob cluster
        ocpMultiClusterSyncService.syncMcObCluster(leaderOcpCluster);
        // 3.1.2 Sync mc ob tenant
        ocpMultiClusterSyncService.syncMcObTenant(leaderOcpCluster);
        // 3.1.3 Sync mc obproxy cluster
        ocpMultiClusterSyncService.syncMcObProxyCluster(leaderOcpCluster);

        // 3.2 Register data to leader ocp metadb
        currentOcpCluster.setStatus(OcpClusterStatus.NORMAL);
        // Each side stores the other's record: the leader learns about the current cluster here,
        // and the current metadb learns about the leader next.
        leaderOcpClusterOperationManager.saveOcpCluster(currentOcpCluster);

        // 3.3 Register leader cluster info to current ocp metadb
        currentOcpClusterOperationManager.saveOcpCluster(leaderOcpCluster);

        // 3.4 Reset all proxy ID for OCP obproxy service
        distributedEventPublisher.publishEvent(new ResetAllProxyIdEvent(authenticationFacade.currentUserName()));

        // 3.5 Update register status to registered
        ocpClusterManager.updateLocalOcpClusterRegisterStatus(RegisterStatus.REGISTERED);
    }

    /**
     * Collects the service names of PRIMARY tenants with a VALID name status that the leader files
     * under other OCP clusters. It then requires every local PRIMARY tenant with a valid service
     * name to stay out of that set. Example: if the leader lists a primary tenant of cluster 2
     * named "svc_a", a local primary tenant also using "svc_a" fails, and the error gives the
     * tenant name and the service name.
     */
    private void checkTenantServiceNameConflict(OcpCluster leader, OcpCluster current) {
        McObTenantOperationManager leaderObTenantOperationManager = new McObTenantOperationManager(
                new OcpMetadbConnectTemplate(leader.getConnectProperties()));
        List<McObTenant> mcObTenants = leaderObTenantOperationManager.listAllMcObTenants();
        // Using a set means the same name held under several other clusters counts once. Standby
        // tenants and tenants whose name status is not VALID never enter the set.
        Set<String> existServiceNames = mcObTenants.stream()
                .filter(t -> !current.getId().equals(t.getOcpClusterId()))
                .filter(t -> TenantRole.PRIMARY.equals(t.getRole()))
                .filter(t -> ServiceNameStatus.VALID.equals(t.getServiceNameStatus()))
                .map(McObTenant::getServiceName)
                .collect(Collectors.toSet());
        List<ObTenantOverview> allOverviews = tenantDaoManager.listAllTenantOverview();
        for (ObTenantOverview overview : allOverviews) {
            // Local overviews with a null name status are skipped, as are non-primary tenants, so
            // only valid primary service names are compared.
            if (TenantRole.PRIMARY.equals(overview.getRole()) &&
                    overview.getServiceNameStatus() != null &&
                    overview.getServiceNameStatus().isValid()) {
                ExceptionUtils.require(!existServiceNames.contains(overview.getServiceName()),
                        ErrorCodes.MC_OB_TENANT_SERVICE_NAME_CONFLICT,
                        overview.getName(),
                        overview.getServiceName()
                );
            }
        }
    }

    /**
     * Throws on the first local ob cluster whose id and name both equal those of an ob cluster the
     * leader assigns to a different OCP cluster. A match on the id alone, or on the name alone, is
     * not treated as a conflict.
     */
    private void checkObClustersConflict(OcpCluster leader, OcpCluster current) {
        McObClusterOperationManager leaderObClusterOperationManager = new McObClusterOperationManager(
                new OcpMetadbConnectTemplate(leader.getConnectProperties()));
        List<McObCluster> mcObClustersInOtherOcp = leaderObClusterOperationManager
                .listAllObClusters()
                .stream()
                .filter(e -> !e.getOcpClusterId().equals(current.getId()))
                .collect(Collectors.toList());

        List<ObClusterOverview> allOverviews = obClusterDaoManager.allClusterOverviews();
        for (ObClusterOverview overview : allOverviews) {
            // The nested loop compares every local overview with every remote entry. The error
            // names the ob cluster, its id, the current cluster and the cluster that holds it.
            for (McObCluster mcObCluster : mcObClustersInOtherOcp) {
                if (overview.getObClusterId().equals(mcObCluster.getObClusterId()) &&
                        overview.getName().equals(mcObCluster.getObClusterName())) {
                    throw new UnexpectedException(ErrorCodes.MC_OB_CLUSTER_CONFLICT,
                            overview.getName(), overview.getObClusterId(), current.getId(),
                            mcObCluster.getOcpClusterId());
                }
            }
        }
    }

    /**
     * Removes the current follower from the group. The leader is consulted only when reachable,
     * and deleting the current cluster's records there is best effort, so a follower can still
     * leave after its leader is gone. All later steps act on the local metadb and run whatever
     * happened at the leader, ending with the register status set to UNREGISTERED.
     */
    @Override
    public void leave() {
        // 1. Check status of both ocp clusters
        OcpCluster currentOcp = ocpClusterManager.getCurrentOcpCluster();
        OcpCluster leaderOcp = ocpClusterManager.getLeaderOcpCluster();
        // A missing current or leader record, or a current cluster that is the leader, stops the
        // leave before anything is changed.
        ExceptionUtils.require(currentOcp != null, ErrorCodes.MC_OCP_CLUSTER_CURRENT_NOT_FOUND);
        ExceptionUtils.require(leaderOcp != null, ErrorCodes.MC_OCP_CLUSTER_LEADER_NOT_FOUND);
        ExceptionUtils.require(currentOcp.getRole().isNotLeader(), ErrorCodes.MC_OCP_CLUSTER_LEAVE_LEADER_UNSUPPORTED);

        // The lock check needs the leader's metadb, so an unreachable leader skips it and the
        // leave continues. A reachable leader holding any ob cluster locked for the current id
        // blocks the leave.
        if (leaderOcp.connectable()) {
            McObClusterOperationManager leaderObClusterOperationManager = new McObClusterOperationManager(
                    new OcpMetadbConnectTemplate(leaderOcp.getConnectProperties()));
            List<McObCluster> lockedMcObClusters = leaderObClusterOperationManager
                    .findLockedMcObClusterByOcpClusterId(currentOcp.getId());
            ExceptionUtils.unExpected(lockedMcObClusters.isEmpty(),
                    ErrorCodes.MC_OB_CLUSTER_LOCKED,
                    currentOcp.getId(), lockedMcObClusters.size());
        }

        // 2. delete current ocp cluster info in leader
        log.info("delete current ocp cluster's related info in leader");
        // Any exception from removing the current cluster's rows in the leader is logged and
        // swallowed. The local cleanup below still runs, so the leader may go on listing a cluster
        // that has already left.
        try {
            // delete current ocp cluster info in leader
            deleteOcpClusterRelatedInfo(leaderOcp, currentOcp);
        } catch (Exception e) {
            log.warn("Can't delete {} in ocp leader {}, force to leave ", currentOcp, leaderOcp, e);
        }

        // 3. terminate all replication task
        log.info("Stop metadb sync task");
        // Runs whether or not the leader cleanup above succeeded, and before the local deletions
        // that follow.
        replicationTaskManager.stopAllReplicationTasksByLocalOcpClusterId(currentOcp.getId());

        // 4. delete records of other ocp clusters in local metadb
        log.info("Delete records of ocp cluster except for {} in local metadb", currentOcp.getId());
        // Keeps only the current cluster's own row in the local metadb; the rows for the leader
        // and every other follower are deleted.
        new OcpClusterOperationManager(new OcpMetadbConnectTemplate(currentOcp.getConnectProperties()))
                .deleteOtherCluster(currentOcp.getId());

        // 5. delete all mc ob tenant related to current ocp cluster
        log.info("delete all mc ob tenant record in current ocp cluster");
        // These mc tenant, ob cluster, link and obproxy deletions wipe the local tables in full.
        // They are not filtered by cluster id, unlike deleteOcpClusterRelatedInfo.
        McObTenantOperationManager mcObTenantOperationManager =
                OcpMultiClusterOperationManagers.getMcObTenantOperationManager(currentOcp);
        mcObTenantOperationManager.deleteAllMcObTenants();

        // 6. delete all mc ob cluster related to current ocp cluster
        log.info("delete all mc ob cluster record in current ocp cluster");
        McObClusterOperationManager currentMcObClusterOperationManager =
                OcpMultiClusterOperationManagers.getMcObClusterOperationManager(currentOcp);
        currentMcObClusterOperationManager.deleteAllMcObCluster();
        // One obproxy manager is built here and used for both the link and the obproxy cluster
        // deletions; links are removed first.
        McObProxyClusterOperationManager currentMcObProxyClusterOperationManager =
                OcpMultiClusterOperationManagers.getMcObProxyClusterOperationManager(currentOcp);

        // 7. delete all mc ob link related to current ocp cluster
        log.info("delete all mc ob link record in current ocp cluster");
        currentMcObProxyClusterOperationManager.deleteAllMcObLink();

        // 8. delete all mc obproxy cluster related to current ocp cluster
        log.info("delete all mc obproxy cluster record in current ocp cluster");
        currentMcObProxyClusterOperationManager.deleteAllMcObProxyCluster();

        // 9. Update register status to unregistered
        ocpClusterManager.updateLocalOcpClusterRegisterStatus(RegisterStatus.UNREGISTERED);
    }

    /**
     * Builds the view of the current cluster. A leader gets the bare view. A follower also gets
     * its local register status, the leader record with a freshly probed reachability flag, and
     * every cluster known locally. Connection properties are cleared only on JSON deep copies, so
     * the records held by ocpClusterManager keep theirs.
     */
    @Override
    public CurrentOcpClusterView getCurrentOcpCluster() {
        OcpCluster currentOcp = ocpClusterManager.getCurrentOcpCluster();
        CurrentOcpClusterView clusterView = CurrentOcpClusterView.of(currentOcp);
        if (OcpClusterRole.FOLLOWER.equals(clusterView.getRole())) {
            LocalOcpClusterStatus localStatus = ocpClusterManager.getLocalOcpClusterStatus();
            clusterView.attachLocalStatus(localStatus);

            OcpCluster leaderOcpClusterFromLocal = ocpClusterManager.getLeaderOcpCluster();
            if (leaderOcpClusterFromLocal != null) {
                // Reachability is probed on the original before copying, so the copy carries the
                // fresh flag.
                leaderOcpClusterFromLocal.detectAndSetConnectable();
                leaderOcpClusterFromLocal = CopyUtils.deepCopyByJson(leaderOcpClusterFromLocal);
                leaderOcpClusterFromLocal.setConnectProperties(null);
            }
            // Includes the current and leader records as well, each copied and stripped in the
            // same way.
            List<OcpCluster> allOcpClusters = ocpClusterManager.getAllOcpClusters().stream()
                    .map(ocpCluster -> {
                        OcpCluster copy = CopyUtils.deepCopyByJson(ocpCluster);
                        copy.setConnectProperties(null);
                        return copy;
                    })
                    .collect(Collectors.toList());

            clusterView.setLeaderOcpCluster(leaderOcpClusterFromLocal);
            clusterView.setOcpClustersFromLocal(allOcpClusters);
        }
        return clusterView;
    }

    /**
     * If reading the cluster list throws, only the message is logged and an empty list is
     * returned. Callers therefore see the same result for a failure as for an empty group.
     */
    @Override
    public List<OcpClusterView> listAllOcpClusters() {
        List<OcpCluster> clusters = Collections.emptyList();
        try {
            clusters = ocpClusterManager.getAllOcpClusters();
        } catch (Exception ex) {
            log.error("can not get ocp clusters from leader ocp, error msg = {}", ex.getMessage());
        }
        return clusters.stream().map(OcpClusterView::of).collect(Collectors.toList());
    }

    /**
     * Marks each given ob cluster as locked for the current id in the leader's metadb. The whole
     * loop is passed to runInLeaderTransaction together with the leader, the lock-failed error
     * code and the current id. An empty list passes a loop that does nothing.
     */
    @Override
    public void lockObClusters(List<McObCluster> mcObClusters) {
        OcpCluster currentOcpCluster = ocpClusterManager.getCurrentOcpCluster();
        OcpCluster leaderOcpCluster = ocpClusterManager.getLeaderOcpCluster();
        ExceptionUtils.require(currentOcpCluster != null, ErrorCodes.MC_OCP_CLUSTER_CURRENT_NOT_FOUND);

        // The manager comes from the static leader factory. leaderOcpCluster itself is only handed
        // to the transaction runner.
        McObClusterOperationManager leaderObClusterOperationManager =
                OcpMultiClusterOperationManagers.getLeaderMcObClusterOperationManager();
        ocpClusterManager.runInLeaderTransaction(
                () -> {
                    for (McObCluster mcObCluster : mcObClusters) {
                        log.info("Lock ob cluster {}:{}",
                                mcObCluster.getObClusterName(), mcObCluster.getObClusterId());
                        leaderObClusterOperationManager.lockOneObCluster(
                                mcObCluster, currentOcpCluster.getId());
                        log.info("Lock ob cluster {}:{} success",
                                mcObCluster.getObClusterName(), mcObCluster.getObClusterId());
                    }
                },
                leaderOcpCluster,
                ErrorCodes.MC_OB_CLUSTER_LOCK_FAILED,
                currentOcpCluster.getId());
    }

    /**
     * Mirrors lockObClusters: releases each ob cluster lock held under the current id inside one
     * leader transaction, and reports a failure with the unlock-failed code.
     */
    @Override
    public void unlockObClusters(List<McObCluster> mcObClusters) {
        OcpCluster currentOcpCluster = ocpClusterManager.getCurrentOcpCluster();
        OcpCluster leaderOcpCluster = ocpClusterManager.getLeaderOcpCluster();
        ExceptionUtils.require(currentOcpCluster != null, ErrorCodes.MC_OCP_CLUSTER_CURRENT_NOT_FOUND);

        McObClusterOperationManager leaderObClusterOperationManager =
                OcpMultiClusterOperationManagers.getLeaderMcObClusterOperationManager();
        ocpClusterManager.runInLeaderTransaction(
                () -> {
                    for (McObCluster mcObCluster : mcObClusters) {
                        log.info("Unlock ob cluster {}:{}",
                                mcObCluster.getObClusterName(), mcObCluster.getObClusterId());
                        leaderObClusterOperationManager.unlockOneObCluster(
                                mcObCluster, currentOcpCluster.getId());
                        log.info("Unlock ob cluster {}:{} success",
                                mcObCluster.getObClusterName(), mcObCluster.getObClusterId());
                    }
                },
                leaderOcpCluster,
                ErrorCodes.MC_OB_CLUSTER_UNLOCK_FAILED,
                currentOcpCluster.getId());
    }

    /**
     * Locks tenants by current id, ob cluster name and tenant id, all inside one leader
     * transaction. The tenant name is only logged, so two entries that differ only in name lock
     * the same tenant.
     */
    @Override
    public void lockObTenants(List<McObTenant> mcObTenants) {
        OcpCluster currentOcpCluster = ocpClusterManager.getCurrentOcpCluster();
        OcpCluster leaderOcpCluster = ocpClusterManager.getLeaderOcpCluster();
        ExceptionUtils.require(currentOcpCluster != null, ErrorCodes.MC_OCP_CLUSTER_CURRENT_NOT_FOUND);

        McObTenantOperationManager tenantOperationManager =
                OcpMultiClusterOperationManagers.getLeaderMcObTenantOperationManager();
        ocpClusterManager.runInLeaderTransaction(
                () -> {
                    for (McObTenant mcObTenant : mcObTenants) {
                        log.info("Lock ob tenant {}", mcObTenant.getTenantName());
                        tenantOperationManager.lockTenant(currentOcpCluster.getId(),
                                mcObTenant.getClusterName(), mcObTenant.getTenantId());
                        log.info("Lock ob tenant {} success",
                                mcObTenant.getTenantName());
                    }
                },
                leaderOcpCluster,
                ErrorCodes.MC_OB_TENANT_LOCK_FAILED,
                currentOcpCluster.getId());
    }

    /**
     * Releases tenant locks keyed the same way as lockObTenants, and reports a failure with the
     * unlock-failed code.
     */
    @Override
    public void unlockObTenants(List<McObTenant> mcObTenants) {
        OcpCluster currentOcpCluster = ocpClusterManager.getCurrentOcpCluster();
        OcpCluster leaderOcpCluster = ocpClusterManager.getLeaderOcpCluster();
        ExceptionUtils.require(currentOcpCluster != null, ErrorCodes.MC_OCP_CLUSTER_CURRENT_NOT_FOUND);

        McObTenantOperationManager tenantOperationManager =
                OcpMultiClusterOperationManagers.getLeaderMcObTenantOperationManager();
        ocpClusterManager.runInLeaderTransaction(
                () -> {
                    for (McObTenant mcObTenant : mcObTenants) {
                        log.info("Unlock ob tenant {}", mcObTenant.getTenantName());
                        tenantOperationManager.unlockTenant(currentOcpCluster.getId(),
                                mcObTenant.getClusterName(), mcObTenant.getTenantId());
                        log.info("Unlock ob tenant {} success",
                                mcObTenant.getTenantName());
                    }
                },
                leaderOcpCluster,
                ErrorCodes.MC_OB_TENANT_UNLOCK_FAILED,
                currentOcpCluster.getId());
    }

    /**
     * Promotes the current follower when the leader cannot be reached. The checks run first and
     * throw on failure. The role changes themselves happen in the submitted task, and the instance
     * describing that task is returned.
     */
    @Override
    public TaskInstance failover() {
        // 1. Check status of both ocp clusters
        OcpCluster currentOcp = ocpClusterManager.getCurrentOcpCluster();
        OcpCluster leaderOcp = ocpClusterManager.getLeaderOcpCluster();
        ExceptionUtils.require(currentOcp != null, ErrorCodes.MC_OCP_CLUSTER_CURRENT_NOT_FOUND);
        ExceptionUtils.require(leaderOcp != null, ErrorCodes.MC_OCP_CLUSTER_LEADER_NOT_FOUND);
        ExceptionUtils.require(currentOcp.getRole().isNotLeader(),
                ErrorCodes.MC_OCP_CLUSTER_LEADER_FAILOVER_UNSUPPORTED);
        // Failover requires an unreachable leader, the reverse of the switchover requirement; the
        // error includes the leader record.
        ExceptionUtils.require(!leaderOcp.connectable(),
                ErrorCodes.MC_OCP_CLUSTER_FAILOVER_LEADER_ALIVE, leaderOcp);

        // Other followers are read from the local metadb. Unreachable ones are logged but do not
        // block failover, and only the reachable ids go into the task context. Example: with
        // followers 3 and 4 and only 3 reachable, a warning is logged and the list holds just "3".
        List<OcpCluster> otherFollowers = ocpClusterManager.getAllOcpClusters().stream()
                .filter(cluster -> !currentOcp.getId().equals(cluster.getId())
                        && !leaderOcp.getId().equals(cluster.getId()))
                .collect(Collectors.toList());

        List<String> otherFollowersConnectable = otherFollowers.stream()
                .filter(OcpCluster::connectable)
                .map(OcpCluster::getId)
                .map(String::valueOf)
                .collect(Collectors.toList());

        log.info("Get ocp cluster info from local metadb: leader: {}, current:{}, otherFollowersConnectable:{}",
                leaderOcp, currentOcp, otherFollowersConnectable);
        if (otherFollowersConnectable.size() != otherFollowers.size()) {
            log.warn("Can not connect to several followers, all followers:{}, connectableFollowers {}",
                    otherFollowers, otherFollowersConnectable);
        }

        log.info("Begin to failover from {} to {}", leaderOcp, currentOcp);
        // All ids are stored as strings. The follower list carries only the reachable followers
        // found above.
        Context context = Context.builder()
                .put(MC_OCP_CLUSTER_CURRENT_ID, currentOcp.getId().toString())
                .put(MC_OCP_CLUSTER_LEADER_ID, leaderOcp.getId().toString())
                .putList(MC_OCP_CLUSTER_FOLLOWER_ID_LIST, otherFollowersConnectable)
                .build();
        // Steps run in the order they are added, and the replication disabling comes last. Each
        // step's behaviour lives in its task class, which reads the ids from the context built
        // above.
        Template template = new TemplateBuilder().name("Ocp cluster failover")
                .andThen(new ModifyCurrentStatusFromNormalToSwitchingTask())
                .andThen(new OcpFailoverModifyCurrentRoleTask())
                .andThen(new OcpFailoverModifyCandidateRoleTask())
                .andThen(new OcpFailoverModifyCandidateConfigRoleTask())
                .andThen(new ModifyCurrentStatusFromSwitchingToNormalTask())
                .andThen(new DisableAllReplicationTask())
                .build();
        return taskInstanceManager.submitManualTask(template, context);
    }

    /**
     * Hands leadership from a reachable leader to the current follower. Every check must pass
     * before a task is submitted: matching versions, the current cluster a NORMAL follower, a
     * reachable leader, no locked ob cluster anywhere, identical cluster id sets locally and on
     * the leader, every other follower reachable, and no abnormal status seen in any member's
     * metadb.
     */
    @Override
    public TaskInstance switchover() {
        // 1. Check status of both ocp clusters
        OcpCluster currentOcp = ocpClusterManager.getCurrentOcpCluster();
        OcpCluster leaderOcp = ocpClusterManager.getLeaderOcpCluster();
        ExceptionUtils.require(currentOcp != null, ErrorCodes.MC_OCP_CLUSTER_CURRENT_NOT_FOUND);
        ExceptionUtils.require(leaderOcp != null, ErrorCodes.MC_OCP_CLUSTER_LEADER_NOT_FOUND);
        // StringUtils.equals treats two null versions as equal and a single null as different.
        ExceptionUtils.require(StringUtils.equals(currentOcp.getVersion(), leaderOcp.getVersion()),
                ErrorCodes.MC_OCP_CLUSTER_SWITCHOVER_VERSION_NOT_MATCH,
                currentOcp.getVersion(), leaderOcp.getVersion());
        ExceptionUtils.require(currentOcp.getRole().isNotLeader(),
                ErrorCodes.MC_OCP_CLUSTER_LEADER_SWITCHOVER_UNSUPPORTED);
        ExceptionUtils.require(currentOcp.getStatus().isNormal(),
                ErrorCodes.MC_OCP_CLUSTER_OPERATION_CURRENT_SHOULD_BE_NORMAL_STATUS, currentOcp.getId());

        // 2. Check ob cluster
        // 2.1 Check leader status
        ExceptionUtils.require(leaderOcp.connectable(),
                ErrorCodes.MC_OCP_CLUSTER_SWITCHOVER_LEADER_NOT_CONNECTABLE, leaderOcp);

        // 2.2 Check locked mc ob cluster
        McObClusterOperationManager leaderObClusterOperationManager =
                new McObClusterOperationManager(
                        new OcpMetadbConnectTemplate(leaderOcp.getConnectProperties()));
        // Looks for locks held by any cluster, not only those held for the current id as register
        // and leave do.
        List<String> lockedMcObClusters = leaderObClusterOperationManager
                .findLockedMcObCluster().stream()
                .map(McObCluster::getObClusterName)
                .collect(Collectors.toList());
        ExceptionUtils.require(lockedMcObClusters.isEmpty(),
                ErrorCodes.MC_OCP_CLUSTER_SWITCHOVER_REQUIRE_NO_OB_IN_OPERATION,
                lockedMcObClusters);

        List<OcpCluster> allOcpClustersInLocal = ocpClusterManager.getAllOcpClusters();
        List<OcpCluster> allOcpClustersInLeader = new OcpClusterOperationManager(leaderOcp.getConnectProperties())
                .getOcpClusters();
        // Only ids are compared, as sets, so order and duplicates are ignored. Local {1,2,3}
        // against leader {1,2} fails, and the error names both sets.
        Set<Long> clusterIdInLocal = allOcpClustersInLocal.stream()
                .map(OcpCluster::getId)
                .collect(Collectors.toSet());
        Set<Long> clusterIdInLeader = allOcpClustersInLeader.stream()
                .map(OcpCluster::getId)
                .collect(Collectors.toSet());

        // 3. Check ocp clusters
        ExceptionUtils.require(clusterIdInLocal.equals(clusterIdInLeader),
                ErrorCodes.MC_OCP_CLUSTER_SWITCHOVER_OCP_CLUSTERS_NOT_MATCH, clusterIdInLocal, clusterIdInLeader);

        // 3.1 Check other followers are connectable
        List<OcpCluster> otherFollowers = allOcpClustersInLeader.stream()
                .filter(cluster -> !currentOcp.getId().equals(cluster.getId())
                        && !leaderOcp.getId().equals(cluster.getId()))
                .collect(Collectors.toList());
        // Followers come from the leader's list, which the set check has shown carries the same
        // ids as the local one. Any unreachable follower blocks switchover, unlike failover.
        Set<OcpCluster> unreachableOcp = otherFollowers
                .stream()
                .filter(ocpCluster -> !ocpCluster.connectable())
                .collect(Collectors.toSet());
        ExceptionUtils.require(unreachableOcp.size() == 0,
                ErrorCodes.MC_OCP_CLUSTER_SWITCHOVER_FOLLOWER_NOT_CONNECTABLE, unreachableOcp);

        // 3.2 Check status abnormal
        checkAbnormalStatus(allOcpClustersInLeader, null);

        // Reaching this line means the abnormal status scan found nothing, because a null holder
        // makes it throw on its first finding.
        log.info("Get ocp cluster info from local metadb: leader: {}, current:{}, otherFollowers:{}",
                leaderOcp, currentOcp, otherFollowers);

        log.info("Begin to switchover from {} to {}", leaderOcp, currentOcp);
        // Every other follower is listed here, since all of them were shown to be reachable.
        Context context = Context.builder()
                .put(MC_OCP_CLUSTER_CURRENT_ID, currentOcp.getId().toString())
                .put(MC_OCP_CLUSTER_LEADER_ID, leaderOcp.getId().toString())
                .putList(MC_OCP_CLUSTER_FOLLOWER_ID_LIST, otherFollowers
                        .stream()
                        .map(cluster -> String.valueOf(cluster.getId()))
                        .collect(Collectors.toList()))
                .build();
        // Steps run in the order they are added. The checking tasks sit directly after the changes
        // whose propagation they confirm, so reordering the list changes what each check observes.
        Template template = new TemplateBuilder().name("Ocp cluster switchover")
                .andThen(new OcpSwitchoverModifyCurrentStatusFromNormalToSwitchingTask())
                .andThen(new OcpSwitchoverModifyFormerLeaderStatusTask())
                .andThen(new OcpSwitchoverCheckFormerLeaderStatusSyncTask())
                .andThen(new OcpSwitchoverModifyFormerLeaderRoleTask())
                .andThen(new OcpSwitchoverCheckFormerLeaderRoleSyncTask())
                .andThen(new OcpSwitchoverModifyFormerLeaderConfigRoleTask())
                .andThen(new OcpSwitchoverWaitCurrentSyncStopTask())
                .andThen(new OcpSwitchoverModifyCurrentRoleTask())
                .andThen(new OcpSwitchoverModifyCandidateRoleTask())
                .andThen(new OcpSwitchoverCheckNewLeaderRoleSyncTask())
                .andThen(new OcpSwitchoverModifyCandidateConfigRoleTask())
                .andThen(new OcpSwitchoverModifyFormerLeaderStatusBackTask())
                .andThen(new ModifyCurrentStatusFromSwitchingToNormalTask())
                .build();
        return taskInstanceManager.submitManualTask(template, context);
    }

    /**
     * Connects to every member's own metadb and inspects that metadb's view of all clusters, so a
     * non-normal status seen by any one member counts. ABANDONED clusters are skipped both as
     * sources and as findings. With a null holder the first finding throws. With a holder every
     * finding in every metadb is recorded, so one bad record seen by three members yields three
     * items.
     */
    private void checkAbnormalStatus(List<OcpCluster> allOcpClusters, CheckItemHolder holder) {
        for (OcpCluster cluster : allOcpClusters) {
            if (OcpClusterStatus.ABANDONED.equals(cluster.getStatus())) {
                continue;
            }
            OcpClusterOperationManager operationManager = new OcpClusterOperationManager(cluster.getConnectProperties());
            List<OcpCluster> ocpClustersInRemote = operationManager.getOcpClusters();
            for (OcpCluster clusterInRemote : ocpClustersInRemote) {
                if (clusterInRemote.getStatus().isAbnormal() &&
                        !OcpClusterStatus.ABANDONED.equals(clusterInRemote.getStatus())) {
                    log.error("Ocp {} in metadb of {} is SWITCHING", clusterInRemote, cluster);
                    if (holder == null) {
                        ExceptionUtils.throwException(UnexpectedException.class,
                                ErrorCodes.MC_OCP_CLUSTER_SWITCHOVER_CLUSTER_REQUIRED_NORMAL,
                                clusterInRemote, cluster, clusterInRemote.getStatus());
                    } else {
                        holder.invalid(ErrorCodes.MC_OCP_CLUSTER_SWITCHOVER_CLUSTER_REQUIRED_NORMAL.getKey(),
                                clusterInRemote.getId(), cluster.getId(), clusterInRemote.getStatus());
                    }
                }
            }

        }
    }

    /**
     * Removes another cluster's records from the current leader's metadb. The current cluster must
     * be a NORMAL leader. An ABANDONED target is deleted at once with no further checks. Any other
     * target must be OFFLINE and, when reachable, its own metadb must no longer name the current
     * cluster as leader.
     */
    @Override
    public void delete(Long ocpClusterId) {
        // 1. check status of current ocp cluster
        OcpCluster current = ocpClusterManager.getCurrentOcpCluster();
        ExceptionUtils.require(current != null, ErrorCodes.MC_OCP_CLUSTER_CURRENT_NOT_FOUND);
        ExceptionUtils.require(current.getRole().isLeader(), ErrorCodes.MC_OCP_CLUSTER_DELETE_CLUSTER_CURRENT_SHOULD_BE_LEADER);
        ExceptionUtils.require(OcpClusterStatus.NORMAL.equals(current.getStatus()),
                ErrorCodes.MC_OCP_CLUSTER_OPERATION_CURRENT_SHOULD_BE_NORMAL_STATUS, current.getId());

        // 2. check status of target cluster info
        OcpCluster target = ocpClusterManager.getOcpCluster(ocpClusterId);
        ExceptionUtils.require(target != null, ErrorCodes.MC_OCP_CLUSTER_NOT_FOUND, ocpClusterId, current);
        if (OcpClusterStatus.ABANDONED.equals(target.getStatus())) {
            log.info("Delete ocp cluster {} in local metadb", ocpClusterId);
            deleteOcpClusterRelatedInfo(current, target);
            return;
        } else {
            ExceptionUtils
                    .require(OcpClusterStatus.OFFLINE.equals(target.getStatus()),
                            ErrorCodes.MC_OCP_CLUSTER_DELETE_CLUSTER_TARGET_SHOULD_BE_OFFLINE,
                            ocpClusterId);
        }

        log.info("Get ocp clusters info: current:{} target:{}", current, target);
        // 3. If can connect to remote, check whether local ocp cluster will not be leader
        if (target.connectable()) {
            OcpCluster leaderOfRemote = OcpMultiClusterManagementManagers
                    .getOcpClusterOperationManager(target).getLeaderOcpCluster();
            log.info("Get leader {} of metadb of {}", leaderOfRemote, target);
            if (leaderOfRemote != null && leaderOfRemote.getId().equals(current.getId())) {
                ExceptionUtils.throwException(UnexpectedException.class,
                        ErrorCodes.MC_OCP_CLUSTER_DELETE_CLUSTER_LEADER_OF_TARGET_SHOULD_HAVE_CHANGED,
                        ocpClusterId, ocpClusterId);
            }
        }

        log.info("Delete ocp cluster {} in local metadb", ocpClusterId);
        deleteOcpClusterRelatedInfo(current, target);
    }

    /**
     * Deletes everything about target from source's metadb. Dependent rows go first: tenant
     * primary info and tenants, obproxy links and clusters, then ob clusters, and the OCP cluster
     * row last. If a step throws, that row remains, so getOcpCluster still finds the target and
     * the delete can be run again. leave passes the leader as source and the current cluster as
     * target; delete passes the current cluster as source.
     */
    private void deleteOcpClusterRelatedInfo(OcpCluster source, OcpCluster target) {
        Long targetOcpClusterId = target.getId();
        OcpClusterOperationManager ocpClusterOperationManager = OcpMultiClusterManagementManagers
                .getOcpClusterOperationManager(source);
        McObClusterOperationManager obClusterOperationManager = OcpMultiClusterOperationManagers
                .getMcObClusterOperationManager(source);
        McObTenantOperationManager obTenantOperationManager = OcpMultiClusterOperationManagers
                .getMcObTenantOperationManager(source);
        McObProxyClusterOperationManager obProxyClusterOperationManager = OcpMultiClusterOperationManagers
                .getMcObProxyClusterOperationManager(source);

        obTenantOperationManager.deletePrimaryInfoByPrimaryOcpClusterId(targetOcpClusterId);
        obTenantOperationManager.deleteMcObTenantsByOcpClusterId(targetOcpClusterId);
        obProxyClusterOperationManager.deleteMcObLinkByOcpClusterId(targetOcpClusterId);
        obProxyClusterOperationManager.deleteMcObProxyClusterByOcpClusterId(targetOcpClusterId);
        obClusterOperationManager.deleteMcObClusterByOcpClusterId(targetOcpClusterId);
        ocpClusterOperationManager.deleteClusterById(targetOcpClusterId);
    }

    /**
     * Reports leave readiness without throwing. With no current record, only that finding is
     * returned. Otherwise it adds the leader findings, a leader reachability flag and whether any
     * ob cluster of the current cluster also appears under another id.
     */
    @Override
    public OcpOperationPreCheckResult leavePreCheck() {
        OcpCluster current = ocpClusterManager.getCurrentOcpCluster();

        CheckItemHolder holder = new CheckItemHolder();
        checkCurrentStatusBeforeLeave(current, holder);
        if (current == null) {
            return preCheckResult(holder, current);
        }

        OcpCluster leader = ocpClusterManager.getLeaderOcpCluster();
        checkLeaderStatusBeforeLeave(leader, current, holder);

        OcpOperationPreCheckResult checkResult = preCheckResult(holder, current);
        checkResult.setLeaderConnectable(leader != null && leader.connectable());
        checkResult.setExistObClusterInRemote(existObClusterInRemote(leader, current));
        return checkResult;
    }

    /**
     * Reads the leader's mc ob cluster list when the leader is reachable, and the local copy
     * otherwise. Returns true when an ob cluster name listed under the current id also appears
     * under any other id. Example: the current cluster 1 holding "obA" while cluster 2 also lists
     * "obA" returns true; matching is by name only.
     */
    private Boolean existObClusterInRemote(OcpCluster leader, OcpCluster current) {
        McObClusterOperationManager manager;
        if (leader != null && leader.connectable()) {
            manager = new McObClusterOperationManager(leader.getConnectProperties());
        } else {
            manager = new McObClusterOperationManager(current.getConnectProperties());
        }

        List<McObCluster> mcObClusters = manager.listAllObClusters();
        List<McObCluster> localObCluster = mcObClusters.stream()
                .filter(o -> o.getOcpClusterId().equals(current.getId())).collect(Collectors.toList());
        List<McObCluster> remoteObCluster = mcObClusters.stream()
                .filter(o -> !o.getOcpClusterId().equals(current.getId())).collect(Collectors.toList());
        return localObCluster.stream().anyMatch(
                l -> remoteObCluster.stream().anyMatch(r -> r.getObClusterName().equals(l.getObClusterName())));
    }

    /**
     * Failover readiness: the current cluster must be a normal non-leader, and the leader must
     * exist and be unreachable.
     */
    @Override
    public OcpOperationPreCheckResult failoverPreCheck() {
        OcpCluster current = ocpClusterManager.getCurrentOcpCluster();

        CheckItemHolder holder = new CheckItemHolder();
        checkCurrentStatusBeforeFailover(current, holder);
        if (current == null) {
            return preCheckResult(holder, current);
        }

        OcpCluster leader = ocpClusterManager.getLeaderOcpCluster();
        checkLeaderBeforeFailover(leader, holder);

        return preCheckResult(holder, current);
    }

    /**
     * Switchover readiness. Findings accumulate where possible: a version mismatch is recorded and
     * checking continues. A missing or unreachable leader stops before the cluster list
     * comparison, because that comparison needs the leader's metadb.
     */
    @Override
    public OcpOperationPreCheckResult switchoverPreCheck() {
        OcpCluster current = ocpClusterManager.getCurrentOcpCluster();

        CheckItemHolder holder = new CheckItemHolder();
        checkCurrentStatusBeforeSwitchover(current, holder);
        if (current == null) {
            return preCheckResult(holder, current);
        }

        OcpCluster leader = ocpClusterManager.getLeaderOcpCluster();
        if (leader != null && !StringUtils.equals(current.getVersion(), leader.getVersion())) {
            holder.invalid(ErrorCodes.MC_OCP_CLUSTER_SWITCHOVER_VERSION_NOT_MATCH.getKey(),
                    current.getVersion(), leader.getVersion());
        }
        if (!checkLeaderBeforeSwitchover(leader, holder)) {
            return preCheckResult(holder, current);
        }

        // leader cannot be null here, since checkLeaderBeforeSwitchover returns true only when the
        // leader is present and reachable.
        List<OcpCluster> clustersInLeader = new OcpClusterOperationManager(leader.getConnectProperties())
                .getOcpClusters();
        List<OcpCluster> clustersInLocal = ocpClusterManager.getAllOcpClusters();
        checkClusters(clustersInLeader, clustersInLocal, holder);

        return preCheckResult(holder, current);
    }

    /**
     * Stops at the first category that fails, in this order: mismatched id sets, then any
     * unreachable member, then abnormal statuses. The reachability test covers every cluster in
     * the leader's list, including the current cluster and the leader. At most one of the first
     * two items is recorded, while the status scan may add several.
     */
    private void checkClusters(List<OcpCluster> clustersInLeader, List<OcpCluster> clustersInLocal, CheckItemHolder holder) {
        Set<Long> clusterIdsInLeader = clustersInLeader.stream().map(OcpCluster::getId).collect(Collectors.toSet());
        Set<Long> clusterIdsInLocal = clustersInLocal.stream().map(OcpCluster::getId).collect(Collectors.toSet());
        if (!clusterIdsInLeader.equals(clusterIdsInLocal)) {
            holder.invalid(ErrorCodes.MC_OCP_CLUSTER_SWITCHOVER_OCP_CLUSTERS_NOT_MATCH.getKey(), clusterIdsInLocal,
                    clusterIdsInLeader);
            return;
        }
        List<Long> unConnectableClusterIds = clustersInLeader.stream()
                .filter(cluster -> !cluster.connectable())
                .map(OcpCluster::getId)
                .collect(Collectors.toList());
        if (unConnectableClusterIds.size() > 0) {
            holder.invalid(ErrorCodes.MC_OCP_CLUSTER_SWITCHOVER_FOLLOWER_NOT_CONNECTABLE.getKey(), unConnectableClusterIds);
            return;
        }
        checkAbnormalStatus(clustersInLeader, holder);
    }

    /**
     * Delete readiness: the current cluster must be a normal leader. Then the target's status and
     * leadership are checked, and finally any ob cluster the target shares with a standby
     * elsewhere.
     */
    @Override
    public OcpOperationPreCheckResult deletePreCheck(long ocpClusterId) {
        OcpCluster current = ocpClusterManager.getCurrentOcpCluster();

        CheckItemHolder holder = new CheckItemHolder();
        checkCurrentStatusBeforeDelete(current, holder);
        if (current == null) {
            return preCheckResult(holder, current);
        }

        checkTargetCluster(ocpClusterId, current, holder);

        checkObClusters(ocpClusterId, current, holder);

        return preCheckResult(holder, current);
    }

    /**
     * Groups the locally known mc ob clusters by name. It reports each name where the target holds
     * a PRIMARY copy and some other cluster holds a STANDBY copy. Example: "obA" as primary under
     * target 3 and standby under 2 is reported, while "obB" as primary under both is not. Each
     * name is read from its group's first element, and every element of a group shares that name.
     */
    private void checkObClusters(long ocpClusterId, OcpCluster current, CheckItemHolder holder) {
        McObClusterOperationManager obClusterManager = new McObClusterOperationManager(current.getConnectProperties());
        List<McObCluster> mcObClusters = obClusterManager.listAllObClusters();
        List<String> clusterNames = mcObClusters.stream()
                .collect(Collectors.groupingBy(McObCluster::getObClusterName))
                .values()
                .stream()
                .filter(clusters -> clusters.stream()
                        .anyMatch(cluster -> cluster.getOcpClusterId().equals(ocpClusterId)
                                && ObClusterType.PRIMARY.equals(cluster.getType()))
                        && clusters.stream()
                        .anyMatch(cluster -> !cluster.getOcpClusterId().equals(ocpClusterId)
                                && ObClusterType.STANDBY.equals(cluster.getType())))
                .map(clusters -> clusters.get(0).getObClusterName())
                .collect(Collectors.toList());
        if (CollectionUtils.isNotEmpty(clusterNames)) {
            holder.invalid(ErrorCodes.MC_OCP_CLUSTER_DELETE_CLUSTER_WITH_STANDBY_OB_CLUSTER_IN_REMOTE_NOT_SUPPORTED.getKey(),
                    ocpClusterId, clusterNames);
        }
    }

    /**
     * A missing leader is recorded, and an unreachable one adds nothing. When the leader is
     * reachable, its own row is read fresh from its metadb, so a SWITCHING status there is caught
     * even if the local copy differs. Ob clusters locked for the current id are counted as well.
     */
    private void checkLeaderStatusBeforeLeave(OcpCluster leader, OcpCluster current, CheckItemHolder holder) {
        if (leader == null) {
            holder.invalid(ErrorCodes.MC_OCP_CLUSTER_LEADER_NOT_FOUND.getKey());
        } else if (leader.connectable()) {
            OcpClusterOperationManager operator = new OcpClusterOperationManager(leader.getConnectProperties());
            OcpCluster ocpCluster = operator.getOcpCluster(leader.getId());
            if (OcpClusterStatus.SWITCHING.equals(ocpCluster.getStatus())) {
                holder.invalid(ErrorCodes.MC_OCP_CLUSTER_SWITCHOVER_CLUSTER_IN_SWITCHING.getKey(), leader.getId(),
                        leader.getId());
            }
            McObClusterOperationManager leaderObClusterOperationManager =
                    new McObClusterOperationManager(new OcpMetadbConnectTemplate(leader.getConnectProperties()));
            List<McObCluster> lockedMcObClusters = leaderObClusterOperationManager
                    .findLockedMcObClusterByOcpClusterId(current.getId());
            if (lockedMcObClusters.size() > 0) {
                holder.invalid(ErrorCodes.MC_OB_CLUSTER_LOCKED.getKey(), current.getId(), lockedMcObClusters.size());
            }
        }
    }

    /**
     * A missing leader and a reachable leader each record one finding; an unreachable leader is
     * the passing case.
     */
    private void checkLeaderBeforeFailover(OcpCluster leader, CheckItemHolder holder) {
        if (leader == null) {
            holder.invalid(ErrorCodes.MC_OCP_CLUSTER_LEADER_NOT_FOUND.getKey());
            return;
        }
        if (leader.connectable()) {
            holder.invalid(ErrorCodes.MC_OCP_CLUSTER_FAILOVER_LEADER_ALIVE.getKey(), leader.getId());
        }
    }

    // false when the leader is missing or can't be reached, so its metadb can't be read
    private boolean checkLeaderBeforeSwitchover(OcpCluster leader, CheckItemHolder holder) {
        if (leader == null) {
            holder.invalid(ErrorCodes.MC_OCP_CLUSTER_LEADER_NOT_FOUND.getKey());
            return false;
        } else if (!leader.connectable()) {
            holder.invalid(ErrorCodes.MC_OCP_CLUSTER_SWITCHOVER_LEADER_NOT_CONNECTABLE.getKey(), leader);
            return false;
        }
        // Reached only with a reachable leader. Locked ob clusters held by any cluster are
        // recorded by name, yet the method still returns true so the cluster list comparison runs.
        McObClusterOperationManager leaderObClusterOperationManager =
                new McObClusterOperationManager(new OcpMetadbConnectTemplate(leader.getConnectProperties()));
        List<String> lockedMcObClusters = leaderObClusterOperationManager
                .findLockedMcObCluster().stream()
                .map(McObCluster::getObClusterName)
                .collect(Collectors.toList());
        if (lockedMcObClusters.size() > 0) {
            holder.invalid(ErrorCodes.MC_OCP_CLUSTER_SWITCHOVER_REQUIRE_NO_OB_IN_OPERATION.getKey(), lockedMcObClusters);
        }
        return true;
    }

    /**
     * An unreachable target records nothing further, so its status goes unchecked here. An
     * ABANDONED target also returns early, matching the immediate path in delete. Any status other
     * than OFFLINE is recorded, but checking continues to the leader test, which reports when the
     * target's metadb still names the current cluster as leader.
     */
    private void checkTargetCluster(Long ocpClusterId, OcpCluster current, CheckItemHolder holder) {
        OcpCluster target = ocpClusterManager.getOcpCluster(ocpClusterId);
        if (target == null) {
            holder.invalid(ErrorCodes.MC_OCP_CLUSTER_NOT_FOUND.getKey(), ocpClusterId, current);
            return;
        } else if (!target.connectable()) {
            return;
        }
        if (OcpClusterStatus.ABANDONED.equals(target.getStatus())) {
            return;
        } else {
            if (!OcpClusterStatus.OFFLINE.equals(target.getStatus())) {
                holder.invalid(ErrorCodes.MC_OCP_CLUSTER_DELETE_CLUSTER_TARGET_SHOULD_BE_OFFLINE.getKey(),
                        ocpClusterId);
            }
        }

        // 3. If can connect to remote, check whether local ocp cluster will not be leader
        OcpClusterOperationManager operator = OcpMultiClusterManagementManagers
                .getOcpClusterOperationManager(target);
        OcpCluster leaderOcpCluster = operator.getLeaderOcpCluster();
        if (leaderOcpCluster != null && leaderOcpCluster.getId().equals(current.getId())) {
            holder.invalid(ErrorCodes.MC_OCP_CLUSTER_DELETE_CLUSTER_LEADER_OF_TARGET_SHOULD_HAVE_CHANGED.getKey(),
                    ocpClusterId, ocpClusterId);
        }
    }

    /**
     * This records an issue instead of returning early. The callers' role checks skip a null
     * current, and the prechecks then report only the items found so far.
     */
    private void baseCheckCurrentBeforeOperation(OcpCluster current, CheckItemHolder holder) {
        if (current == null) {
            holder.invalid(ErrorCodes.MC_OCP_CLUSTER_CURRENT_NOT_FOUND.getKey());
        } else if (current.getStatus().isAbnormal()) {
            holder.invalid(ErrorCodes.MC_OCP_CLUSTER_OPERATION_CURRENT_SHOULD_BE_NORMAL_STATUS.getKey(), current.getId());
        }
    }

    /**
     * Delete is the reverse of the other operations: it needs the current cluster to be the
     * leader, while switchover, failover and leave need a follower.
     */
    private void checkCurrentStatusBeforeDelete(OcpCluster current, CheckItemHolder holder) {
        baseCheckCurrentBeforeOperation(current, holder);
        if (current != null && current.getRole().isNotLeader()) {
            holder.invalid(ErrorCodes.MC_OCP_CLUSTER_DELETE_CLUSTER_CURRENT_SHOULD_BE_LEADER.getKey());
        }
    }

    private void checkCurrentStatusBeforeSwitchover(OcpCluster current, CheckItemHolder holder) {
        baseCheckCurrentBeforeOperation(current, holder);
        if (current != null && current.getRole().isLeader()) {
            holder.invalid(ErrorCodes.MC_OCP_CLUSTER_LEADER_SWITCHOVER_UNSUPPORTED.getKey());
        }
    }

    private void checkCurrentStatusBeforeFailover(OcpCluster current, CheckItemHolder holder) {
        baseCheckCurrentBeforeOperation(current, holder);
        if (current != null && current.getRole().isLeader()) {
            holder.invalid(ErrorCodes.MC_OCP_CLUSTER_LEADER_FAILOVER_UNSUPPORTED.getKey());
        }
    }

    private void checkCurrentStatusBeforeLeave(OcpCluster current, CheckItemHolder holder) {
        baseCheckCurrentBeforeOperation(current, holder);
        if (current != null && current.getRole().isLeader()) {
            holder.invalid(ErrorCodes.MC_OCP_CLUSTER_LEAVE_LEADER_UNSUPPORTED.getKey());
        }
    }

    /**
     * Fills in the current cluster's id and name when known, then adds one localized message per
     * recorded item in list order. An empty holder yields a result with no messages.
     */
    private OcpOperationPreCheckResult preCheckResult(CheckItemHolder holder, OcpCluster cluster) {
        OcpOperationPreCheckResult result = new OcpOperationPreCheckResult();
        if (cluster != null) {
            result.setOcpClusterId(cluster.getId());
            result.setOcpClusterName(cluster.getName());
        }

        List<CheckItem> checkItems = holder.getCheckItems();
        if (CollectionUtils.isNotEmpty(checkItems)) {
            checkItems.forEach(checkItem -> result
                    .putErrorMessage(i18nService.i18n(checkItem.getI18nKey(), checkItem.getArgs())));
        }
        return result;
    }

    /**
     * Submits a one-node task that runs DemoRemoteTask. SIMPLE selects DemoLocalTask, SUCCESS
     * selects SuccessfulDemoTask, and any other value, null included, selects FailedDemoTask. The
     * chosen class name goes into the context, along with the leader, caller and executor ids as
     * strings.
     */
    @Override
    public TaskInstance startRemoteDemoTask(Long targetOcpClusterId, DemoTaskType demoTaskType) {
        TemplateBuilder templateBuilder = new TemplateBuilder().name("Start remote demo task");
        Template template = templateBuilder.andThen(new Node(new DemoRemoteTask())).build();
        Context context = new Context();
        if (demoTaskType == DemoTaskType.SIMPLE) {
            context.put(MC_OPERATION_DEMO_TASK_NAME, DemoLocalTask.class.getName());
        } else if (demoTaskType == DemoTaskType.SUCCESS) {
            context.put(MC_OPERATION_DEMO_TASK_NAME, SuccessfulDemoTask.class.getName());
        } else {
            context.put(MC_OPERATION_DEMO_TASK_NAME, FailedDemoTask.class.getName());
        }

        // Validate.isTrue throws IllegalArgumentException when the target equals the current id.
        // The task name is already in the context at that point, but nothing has been submitted
        // yet.
        Long currentOcpClusterId = ocpClusterManager.getCurrentOcpCluster().getId();
        // in normal case, targetOcpClusterId is not same as currentOcpClusterId
        Validate.isTrue(!currentOcpClusterId.equals(targetOcpClusterId),
                "targetOcpClusterId is same as currentOcpClusterId");
        context.put(MC_OPERATION_REMOTE_CALL_LEADER_ID,
                String.valueOf(ocpClusterManager.getLeaderOcpCluster().getId()));
        context.put(MC_OPERATION_REMOTE_CALL_CALLER_ID, String.valueOf(currentOcpClusterId));
        context.put(MC_OPERATION_REMOTE_CALL_EXECUTOR_ID, String.valueOf(targetOcpClusterId));
        // Submits through submitTask with TaskType.MANUAL, whereas failover and switchover use
        // submitManualTask.
        return taskInstanceManager.submitTask(TaskType.MANUAL, template, context);
    }

}
