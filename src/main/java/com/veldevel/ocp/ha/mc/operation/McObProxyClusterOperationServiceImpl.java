/*
 * Manages OBProxy cluster operations that may span several OCP clusters. These are changing the
 * proxyro password on every proxy and OB cluster returned by getProxyroRelations, and adding or
 * deleting OB link records. Targets are split into local and remote by comparing their OCP cluster
 * id with the current one. Local records go through obproxyOperationService or obLinkRepository,
 * and remote ones go through mcObProxyAdapter or a multi-cluster operation manager. Work that must
 * reach running proxies becomes a Context plus a TemplateBuilder chain, submitted to
 * taskInstanceManager as a manual task. Link tasks first move each targeted proxy cluster from
 * UNLOCK to LOCK.
 */
package com.veldevel.ocp.ha.mc.operation;

import static com.veldevel.ocp.core.constant.obproxy.ObproxyServerStatus.RUNNING;
import static com.veldevel.ocp.core.i18n.ErrorCodes.COMMON_ILLEGAL_ARGUMENT;
import static com.veldevel.ocp.core.util.ExceptionUtils.require;
import static com.veldevel.ocp.obsdk.util.ObSdkUtils.versionAfter;
import static com.veldevel.ocp.obsdk.util.ObSdkUtils.versionBefore;
import static com.veldevel.ocp.service.obproxy.ObproxyOperationHelper.checkObProxyServerStatus;
import static com.veldevel.ocp.service.obproxy.ObproxyOperationHelper.checkObProxyServerVersionAfter;

import com.veldevel.ocp.common.json.JsonUtils;
import com.veldevel.ocp.common.lang.Pair;
import com.veldevel.ocp.core.common.OcpClusterView;
import com.veldevel.ocp.core.configurl.event.RefreshClusterCacheEvent;
import com.veldevel.ocp.core.constant.obproxy.ObproxyClusterLockStatus;
import com.veldevel.ocp.core.constant.obproxy.ObproxyWorkMode;
import com.veldevel.ocp.core.distributed.event.DistributedEventPublisher;
import com.veldevel.ocp.core.exception.NotFoundException;
import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.core.mc.OcpClusterManager;
import com.veldevel.ocp.core.mc.operation.McObProxyClusterOperationManager;
import com.veldevel.ocp.core.mc.operation.ObClusterOperationManager;
import com.veldevel.ocp.core.mc.operation.ObProxyClusterOperationManager;
import com.veldevel.ocp.core.mc.operation.OcpMultiClusterOperationManagers;
import com.veldevel.ocp.core.mc.operation.model.McObproxyClusterKey;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObClusterEntity;
import com.veldevel.ocp.core.metadb.repo.obproxy.entity.ObLinkEntity;
import com.veldevel.ocp.core.metadb.repo.obproxy.entity.ObproxyClusterEntity;
import com.veldevel.ocp.core.metadb.repo.obproxy.entity.ObproxySysUserEntity;
import com.veldevel.ocp.core.metadb.repo.obproxy.repository.ObLinkRepository;
import com.veldevel.ocp.core.model.obproxy.ObproxyCluster;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;
import com.veldevel.ocp.core.task.engine.manager.TaskInstanceManager;
import com.veldevel.ocp.core.task.engine.model.TaskInstance;
import com.veldevel.ocp.core.task.runtime.Template;
import com.veldevel.ocp.core.task.runtime.TemplateBuilder;
import com.veldevel.ocp.core.util.ExceptionUtils;
import com.veldevel.ocp.ha.mc.McObProxyClusterOperationService;
import com.veldevel.ocp.obops.cluster.ClusterDaoManager;
import com.veldevel.ocp.obops.cluster.model.Cluster;
import com.veldevel.ocp.obops.cluster.model.ClusterInfo;
import com.veldevel.ocp.obproxyops.McObProxyAdapter;
import com.veldevel.ocp.obproxyops.ObproxyOperationManager;
import com.veldevel.ocp.obproxyops.ObproxyOperationService;
import com.veldevel.ocp.obproxyops.ObproxyService;
import com.veldevel.ocp.obproxyops.model.ProxyroRelationResource;
import com.veldevel.ocp.obproxyops.param.AddObLinkParam;
import com.veldevel.ocp.obproxyops.param.ChangeProxyroPasswordParam;
import com.veldevel.ocp.obproxyops.param.DeleteObLinkParam;
import com.veldevel.ocp.obproxyops.param.ObLinkParam;
import com.veldevel.ocp.service.common.DistributedLock;
import com.veldevel.ocp.service.obproxy.ObproxyDaoManager;
import com.veldevel.ocp.service.obproxy.ObproxyOperationHelper;
import com.veldevel.ocp.service.obproxy.ObproxySysUserService;
import com.veldevel.ocp.service.task.business.WaitNode;
import com.veldevel.ocp.service.task.business.mc.operation.ob.McChangeObProxyroCredentialTask;
import com.veldevel.ocp.service.task.business.mc.operation.obproxy.McChangeObProxyroPasswdTask;
import com.veldevel.ocp.service.task.business.mc.operation.obproxy.McChangeOdpClientProxyroPasswdTask;
import com.veldevel.ocp.service.task.business.mc.operation.obproxy.McChangeOdpProxyroPasswdTask;
import com.veldevel.ocp.service.task.business.mc.operation.obproxy.McChangeProxyroPasswdLockObTask;
import com.veldevel.ocp.service.task.business.mc.operation.obproxy.McChangeProxyroPasswdRecordTask;
import com.veldevel.ocp.service.task.business.mc.operation.obproxy.McChangeProxyroPasswdUnlockObTask;
import com.veldevel.ocp.service.task.business.mc.operation.obproxy.McPostChangeObProxyroPasswdTask;
import com.veldevel.ocp.service.task.business.mc.operation.obproxy.McPostChangeOdpProxyroPasswdTask;
import com.veldevel.ocp.service.task.business.mc.operation.obproxy.McPreChangeObProxyroPasswdTask;
import com.veldevel.ocp.service.task.business.mc.operation.obproxy.McPreChangeOdpProxyroPasswdTask;
import com.veldevel.ocp.service.task.business.mc.operation.obproxy.McPrepareAddObLinkTask;
import com.veldevel.ocp.service.task.business.mc.operation.obproxy.McSetOdpProxyroPasswdForEachObTask;
import com.veldevel.ocp.service.task.business.mc.operation.obproxy.McSetOdpProxyroPasswdForEachOdpTask;
import com.veldevel.ocp.service.task.business.mc.operation.obproxy.McUpdateObProxyClusterLockStatusTask;
import com.veldevel.ocp.service.task.business.obproxy.ResetObproxyIdForAddObLinkTask;

import jakarta.annotation.Resource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.transaction.annotation.Transactional;

/**
 * Holds no per-call state in fields. Each public method reads its inputs, validates them, and then
 * either writes link records directly or returns the submitted TaskInstance, which is null when an
 * add-link call needs no task.
 */
@Slf4j
public class McObProxyClusterOperationServiceImpl implements McObProxyClusterOperationService {

    @Resource
    private ObproxyService obproxyService;
    @Resource
    private ObproxyOperationManager obproxyOperationManager;
    @Resource
    private TaskInstanceManager taskInstanceManager;
    @Resource
    private ObproxySysUserService obproxySysUserService;
    @Resource
    private ObproxyOperationService obproxyOperationService;
    @Resource
    private OcpClusterManager ocpClusterManager;
    @Resource
    private ObproxyDaoManager obproxyDaoManager;
    @Resource
    private ClusterDaoManager clusterDaoManager;
    /**
     * Used only by batchDeleteObLinks, which deletes local link rows directly by proxy cluster id
     * and OB cluster name.
     */
    @Resource
    private ObLinkRepository obLinkRepository;

    /**
     * Handles the remote side of link changes: it splits link params into local and remote, and
     * saves link records on other OCP clusters.
     */
    @Resource
    private McObProxyAdapter mcObProxyAdapter;

    /**
     * Broadcasts a RefreshClusterCacheEvent after links are added, carrying the OB cluster names
     * whose links changed.
     */
    @Resource
    private DistributedEventPublisher distributedEventPublisher;

    /**
     * Both the transaction and the distributed lock wrap the whole method, including task
     * submission. The lock key joins the prefix with obproxyClusterId, so calls for the same proxy
     * cluster share one key. The method only validates and submits; the password itself is changed
     * by the returned task.
     */
    @Transactional(rollbackFor = Exception.class)
    @DistributedLock(name = "change-proxyro-passwd-", key = "#obproxyClusterId")
    @Override
    public TaskInstance changeProxyroPassword(Long obproxyClusterId, ChangeProxyroPasswordParam param) {
        // parameter check
        ExceptionUtils.require(obproxyClusterId != null && obproxyClusterId > 0,
                ErrorCodes.COMMON_ILLEGAL_ARGUMENT, "obproxyClusterId");
        // Without this check, a null param would fail later, when the new password is read into
        // the context.
        ExceptionUtils.require(param != null, ErrorCodes.COMMON_ILLEGAL_ARGUMENT, "param");
        log.info("Begin to change proxyro password for obproxy cluster:{}", obproxyClusterId);

        // 1. check obproxy version
        ObproxyCluster obproxyCluster = obproxyService.getObproxyCluster(obproxyClusterId);
        // Rejects the target cluster unless its minimum proxy version passes versionAfter against
        // 3.2.0 and versionBefore against 4.0.0. A null minimum version skips both checks.
        checkVersionForAlterProxyroPasswd(obproxyCluster);

        // 2. collect and check obclusters and obproxy clusters and obproxy servers
        ProxyroRelationResource proxyroRelations = obproxyOperationManager.getProxyroRelations(obproxyCluster);
        List<ClusterInfo> obClusterList = proxyroRelations.getObClusterList();
        List<ObproxyCluster> obproxyClusterList = proxyroRelations.getObproxyClusterList();
        // Checking the target alone is not enough: every proxy cluster that shares proxyro with it
        // also gets the new password, so each must pass the 3.2.0 check as well.
        checkObProxyServerVersionAfter(obproxyClusterList, "3.2.0");
        // Refuses the change when any related OB cluster is the meta cluster of its own OCP
        // cluster.
        checkNotMetaCluster(obClusterList);
        obproxyOperationManager.checkObClusterRunning(obClusterList);
        obproxyOperationManager.checkObproxyClusterRunning(obproxyClusterList);
        // When no OB cluster is related, OB_CLUSTER_INFOS is never put into the context and none
        // of the OB-side steps are added to the template. As a result, no step names a list that
        // is absent.
        boolean hasRelatedCluster = CollectionUtils.isNotEmpty(obClusterList);

        // 3. construct context
        ObproxySysUserEntity obproxySysUser = obproxySysUserService.findObproxySysUser(obproxyClusterId, "proxyro");
        // The stored password is captured here as the current one, alongside the requested new
        // one, so the context carries both values for the whole chain.
        Context context = new Context();
        context.put(ContextKey.OBPROXY_PROXYRO_CURRENT_PASSWORD, obproxySysUser.getPassword());
        context.put(ContextKey.OBPROXY_PROXYRO_PASSWORD, param.getProxyroPassword());
        context.put(ContextKey.OBPROXY_CLUSTER_ID, obproxyClusterId);
        if (hasRelatedCluster) {
            // Entries are stored as JSON strings, one per cluster. Each andThen call below that
            // takes a ContextKey names one of these two lists.
            context.putList(ContextKey.OB_CLUSTER_INFOS, obClusterList.stream()
                    .map(JsonUtils::toJsonString).collect(Collectors.toList()));
        }
        context.putList(ContextKey.MC_OBPROXY_CLUSTER_INFOS, obproxyClusterList.stream()
                .map(JsonUtils::toJsonString).collect(Collectors.toList()));

        // 4. build task template
        TemplateBuilder builder = new TemplateBuilder().name("Mc change proxyro password")
                .andThen(new McChangeProxyroPasswdLockObTask())
                .andThen(new McPreChangeOdpProxyroPasswdTask(), ContextKey.MC_OBPROXY_CLUSTER_INFOS)
                .andThen(new WaitNode());
        // The steps run in this order: lock, proxy pre-change, OB pre-change, proxy change, OB
        // client change and OB change, record, OB credential and OB post-change, proxy
        // post-change, unlock. A WaitNode follows each list step. With no related OB cluster, the
        // chain shrinks to lock, proxy pre-change, proxy change, record, proxy post-change and
        // unlock.
        if (hasRelatedCluster) {
            builder.andThen(new McPreChangeObProxyroPasswdTask(), ContextKey.OB_CLUSTER_INFOS)
                    .andThen(new WaitNode());
        }
        builder.andThen(new McChangeOdpProxyroPasswdTask(), ContextKey.MC_OBPROXY_CLUSTER_INFOS)
                .andThen(new WaitNode());
        if (hasRelatedCluster) {
            // These OB-side changes come after the proxy change step and before the record step.
            builder.andThen(new McChangeOdpClientProxyroPasswdTask(), ContextKey.OB_CLUSTER_INFOS)
                    .andThen(new WaitNode())
                    .andThen(new McChangeObProxyroPasswdTask(), ContextKey.OB_CLUSTER_INFOS)
                    .andThen(new WaitNode());
        }
        // The record step is placed after every change step and its WaitNode, whether or not
        // OB-side steps were added.
        builder.andThen(new McChangeProxyroPasswdRecordTask(), ContextKey.MC_OBPROXY_CLUSTER_INFOS)
                .andThen(new WaitNode());
        if (hasRelatedCluster) {
            // The credential and post-change steps for the OB clusters follow the record step and
            // precede the proxy post-change step.
            builder.andThen(new McChangeObProxyroCredentialTask(), ContextKey.OB_CLUSTER_INFOS)
                    .andThen(new WaitNode())
                    .andThen(new McPostChangeObProxyroPasswdTask(), ContextKey.OB_CLUSTER_INFOS)
                    .andThen(new WaitNode());
        }
        // The closing unlock step is the counterpart of the lock step that opens the chain.
        builder.andThen(new McPostChangeOdpProxyroPasswdTask(), ContextKey.MC_OBPROXY_CLUSTER_INFOS)
                .andThen(new McChangeProxyroPasswdUnlockObTask());

        // 5. submit
        return taskInstanceManager.submitManualTask(builder.build(), context);
    }

    /**
     * Adds one OB link to many proxy clusters, both local and remote. Link records are saved first
     * for all targets. A task is submitted only when there are local clusters at 4.x or any remote
     * keys; otherwise null is returned.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public TaskInstance batchAddObLink(AddObLinkParam param) {
        // This must run first. When the param carries only plain ids, it builds the key list from
        // them under the current OCP cluster id.
        fitParamForAddObLinks(param);

        // 1. add obLinks
        List<McObproxyClusterKey> obProxyClusterList = param.getObproxyClusterKeyList();

        // 1.1 split mc OBProxy cluster keys to local & remote
        Pair<List<McObproxyClusterKey>, List<McObproxyClusterKey>> localAndRemoteObProxy =
                splitObProxyClusterKey(obProxyClusterList);
        // Local keys are reduced to their proxy cluster ids, because local saves and lookups work
        // by id alone.
        List<Long> localObProxyIdList = localAndRemoteObProxy.getLeft().stream().map(
                McObproxyClusterKey::getObproxyClusterId).collect(Collectors.toList());
        // This list is extended below with the local 4.x keys, so it becomes the full target list
        // of the task.
        List<McObproxyClusterKey> remoteObProxyClusterKeys = localAndRemoteObProxy.getRight();

        // 1.2 save local obLink
        List<ObLinkEntity> obLinkEntities = new ArrayList<>();
        // Each local cluster gets its own call with a one-element list. The returned entities are
        // gathered because their ids go into the task context as OB_LINK_IDS.
        localObProxyIdList.forEach(clusterId -> obLinkEntities.addAll(obproxyOperationService
                .addObLinkForObproxy(clusterId, Collections.singletonList(param.getObLink()))));

        // 1.3 save remote obLink
        mcObProxyAdapter.batchSaveMcObLink(remoteObProxyClusterKeys, Collections.singletonList(param.getObLink()));

        // 2. check obproxy links
        List<ObproxyClusterEntity> localObProxyClusters = localObProxyIdList.stream()
                .map(id -> obproxyDaoManager.nullSafeGetCluster(id)).collect(Collectors.toList());
        // Runs after the local saves. Empty clusters must be in RS_LIST mode, and clusters before
        // 4.0.0 or with an unknown version must pass the proxyro password consistency check.
        checkLocalObProxyLink(localObProxyClusters);
        // Clusters with a null minimum version are left out here, so they get no task.
        List<ObproxyClusterEntity> localObProxy4xClusters = getObProxyCluster4x(localObProxyClusters);

        // Stays null when there are neither local 4.x clusters nor remote keys. In that case,
        // local pre-4 clusters only get their saved records.
        TaskInstance taskInstance = null;
        // local 4.x and remote obproxy clusters are handled by a task
        if (CollectionUtils.isNotEmpty(localObProxy4xClusters) || CollectionUtils.isNotEmpty(remoteObProxyClusterKeys)) {
            // Remote entities are fetched only to check server status; the task itself receives
            // keys, not entities.
            List<ObproxyClusterEntity> remoteObProxyClusters = getRemoteObProxyClusters(remoteObProxyClusterKeys);

            // 3. check ob proxy status
            checkObProxyServerStatus(localObProxy4xClusters, RUNNING);
            // Every checked cluster's proxy servers must be RUNNING before any lock is taken in
            // submitAddObLinkTask.
            checkObProxyServerStatus(remoteObProxyClusters, RUNNING);

            Long currentOcpCusterId = ocpClusterManager.getCurrentOcpClusterId();
            // Example: with current OCP cluster 1, local 4.x cluster 5, local 3.x cluster 6 and
            // remote key (2, 9), the task gets the keys (2, 9) and (1, 5). Cluster 6 stays out.
            remoteObProxyClusterKeys.addAll(localObProxy4xClusters.stream().map(cluster ->
                    McObproxyClusterKey.of(currentOcpCusterId, cluster.getId())).collect(Collectors.toList()));
            // 4. submit task
            taskInstance = submitAddObLinkTask(remoteObProxyClusterKeys, param.getObLink(), obLinkEntities);
        }

        // refresh cluster cache
        List<String> clusterNames =
                obLinkEntities.stream().map(ObLinkEntity::getObClusterName).distinct().collect(Collectors.toList());
        // Names come only from local link entities and are de-duplicated. When all targets are
        // remote, the event carries an empty list.
        distributedEventPublisher.publishEvent(new RefreshClusterCacheEvent(clusterNames));

        return taskInstance;
    }

    /**
     * Adds several links to one proxy cluster. The adapter splits the links into local and remote
     * params. Local ones become entities, and remote ones are saved through the adapter under the
     * same clusterId.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public TaskInstance addObLinks(Long clusterId, List<ObLinkParam> obLinks) {
        // An empty list is rejected up front, before anything is saved.
        ExceptionUtils.illegalArgs(CollectionUtils.isNotEmpty(obLinks), COMMON_ILLEGAL_ARGUMENT, "obLinks");

        // 1. split local and remote obLink

        Pair<List<ObLinkParam>, List<ObLinkParam>> localAndRemoteObLinks = mcObProxyAdapter.splitObLinkParm(obLinks);
        List<ObLinkParam> localObLinks = localAndRemoteObLinks.getLeft();
        List<ObLinkParam> remoteObLinks = localAndRemoteObLinks.getRight();

        // 2. add local obLink
        List<ObLinkEntity> obLinkEntities = obproxyOperationService.addObLinkForObproxy(clusterId, localObLinks);

        // 3.save remote obLink
        mcObProxyAdapter.saveMcObLinks(clusterId, remoteObLinks);

        // 4. check obproxy links
        ObproxyClusterEntity cluster = obproxyDaoManager.nullSafeGetCluster(clusterId);
        // Applies the same checks as batchAddObLink to this one cluster, after its links are
        // saved.
        checkLocalObProxyLink(Collections.singletonList(cluster));

        // 5. submit task
        TaskInstance taskInstance = null;
        // Only a cluster that ObproxyOperationHelper.isAfterObProxy4 accepts gets a task. For any
        // other cluster, the method returns null after saving.
        if (ObproxyOperationHelper.isAfterObProxy4(cluster)) {
            // The task gets every link param, local and remote, while OB_LINK_IDS holds only the
            // ids of the local entities.
            taskInstance = submitAddObLinkTask(cluster, obLinks, obLinkEntities);
        }

        // 6. refresh cluster cache
        List<String> clusterNames =
                obLinks.stream().map(ObLinkParam::getClusterName).distinct().collect(Collectors.toList());
        // Unlike batchAddObLink, names here come from the params, so OB clusters of remote links
        // are refreshed too.
        distributedEventPublisher.publishEvent(new RefreshClusterCacheEvent(clusterNames));

        return taskInstance;
    }

    /**
     * Deletes one OB cluster's links from many proxy clusters directly, with no task, no lock and
     * no status check.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void batchDeleteObLinks(DeleteObLinkParam param) {
        // Fills the key list from plain ids, the same way as when adding links.
        fitParamForDeleteObLinks(param);

        // 1. delete obLinks
        Pair<List<McObproxyClusterKey>, List<McObproxyClusterKey>> localAndRemoteObProxy = splitObProxyClusterKey(
                param.getObproxyClusterKeyList());
        List<Long> localObProxyIdList = localAndRemoteObProxy.getLeft().stream().map(
                McObproxyClusterKey::getObproxyClusterId).collect(Collectors.toList());
        List<McObproxyClusterKey> remoteObProxyClusterKeys = localAndRemoteObProxy.getRight();
        String obClusterName = param.getObClusterName();

        // 1.1 remove obLink from local obproxy clusters
        log.info("Remote local obproxy cluster {} ob link {}", localAndRemoteObProxy, obClusterName);
        // Local rows are removed by proxy cluster id and by the OB cluster name from the param.
        localObProxyIdList.forEach(obproxyClusterId ->
                obLinkRepository.deleteByObproxyClusterAndObClusterName(obproxyClusterId, obClusterName));
        log.info("Remote local obproxy cluster ob link success");

        // 1.2 remove obLink from remote obproxy clusters
        log.info("Remote remote obproxy cluster {} ob link {}", remoteObProxyClusterKeys, obClusterName);
        // All remote deletes go through the leader's multi-cluster manager, one call per key, each
        // passing that key's own OCP cluster id.
        McObProxyClusterOperationManager mcObProxyClusterOperationManager =
                OcpMultiClusterOperationManagers.getLeaderMcObProxyClusterOperationManager();
        remoteObProxyClusterKeys.forEach(mcObproxyClusterKey -> mcObProxyClusterOperationManager
                .deleteMcObLink(mcObproxyClusterKey.getOcpClusterId(), mcObproxyClusterKey.getObproxyClusterId(),
                        obClusterName));
        log.info("Remote remote obproxy cluster ob link success");
    }

    /**
     * build task template of add obLinks
     */
    private TaskInstance submitAddObLinkTask(List<McObproxyClusterKey> obProxyClusterKeys, ObLinkParam obLink,
            List<ObLinkEntity> obLinkEntities) {

        // 1. check obproxy status and lock obproxy cluster
        obProxyClusterKeys.forEach(this::lockObProxyCluster);
        // The OB cluster is resolved after the locks are taken. Its id and name go into the
        // context.
        ObClusterEntity obCluster = findClusterByObLink(obLink);
        // Keys are stored as JSON strings. Both the per-proxy password step and the final status
        // step take this list.
        List<String> obproxyClusterKeyJsons = obProxyClusterKeys.stream().map(JsonUtils::toJsonString)
                .collect(Collectors.toList());

        // 3. construct context
        Context context = new Context();
        context.putLongList(ContextKey.OB_LINK_IDS,
                obLinkEntities.stream().map(ObLinkEntity::getId).collect(Collectors.toList()));
        // LOCK is the status set by lockObProxyCluster above, and UNLOCK is the target given to
        // McUpdateObProxyClusterLockStatusTask. The last step is therefore told to move each
        // listed cluster from LOCK to UNLOCK.
        context.put(ContextKey.FORMER_OBPROXY_CLUSTER_STATUS, ObproxyClusterLockStatus.LOCK.name());
        context.put(ContextKey.TARGET_OBPROXY_CLUSTER_STATUS, ObproxyClusterLockStatus.UNLOCK.name());
        context.put(ContextKey.CLUSTER_ID, obCluster.getId());
        context.put(ContextKey.CLUSTER_NAME, obCluster.getName());
        context.putList(ContextKey.MC_OBPROXY_CLUSTER_KEYS, obproxyClusterKeyJsons);
        // 4. build task template
        Template template = new TemplateBuilder().name("Add ob links")
                .andThen(new McPrepareAddObLinkTask())
                .andThen(new McSetOdpProxyroPasswdForEachOdpTask(), ContextKey.MC_OBPROXY_CLUSTER_KEYS)
                .andThen(new ResetObproxyIdForAddObLinkTask())
                .andThen(new McUpdateObProxyClusterLockStatusTask(), ContextKey.MC_OBPROXY_CLUSTER_KEYS)
                .build();

        // 5. submit
        return taskInstanceManager.submitManualTask(template, context);
    }

    /**
     * Single-cluster variant used by addObLinks. It locks one cluster under the current OCP
     * cluster id, stores one key instead of a key list, and walks the OB cluster names rather than
     * the proxy keys.
     */
    private TaskInstance submitAddObLinkTask(ObproxyClusterEntity cluster, List<ObLinkParam> obLinkList,
            List<ObLinkEntity> obLinkEntities) {
        // 1 check obproxy status and lock obproxy cluster
        Long currentOcpClusterId = ocpClusterManager.getCurrentOcpClusterId();
        McObproxyClusterKey mcObProxyClusterKey = McObproxyClusterKey.of(currentOcpClusterId, cluster.getId());
        // Throws before anything is submitted if the cluster is not UNLOCK.
        lockObProxyCluster(mcObProxyClusterKey);

        // Names are not de-duplicated here, so two links to the same OB cluster yield two entries
        // in CLUSTER_NAMES.
        List<String> clusterNames = obLinkList.stream().map(ObLinkParam::getClusterName).collect(Collectors.toList());

        // 3. construct context
        Context context = new Context();
        context.putLongList(ContextKey.OB_LINK_IDS,
                obLinkEntities.stream().map(ObLinkEntity::getId).collect(Collectors.toList()));
        context.put(ContextKey.OBPROXY_CLUSTER_ID, cluster.getId());
        // The single key is stored under MC_OBPROXY_CLUSTER_KEY, because the final status step in
        // this chain is added without a list key.
        context.put(ContextKey.MC_OBPROXY_CLUSTER_KEY, JsonUtils.toJsonString(mcObProxyClusterKey));
        context.put(ContextKey.FORMER_OBPROXY_CLUSTER_STATUS, ObproxyClusterLockStatus.LOCK.name());
        context.put(ContextKey.TARGET_OBPROXY_CLUSTER_STATUS, ObproxyClusterLockStatus.UNLOCK.name());
        context.putList(ContextKey.CLUSTER_NAMES, clusterNames);
        // 4. build task template
        Template template = new TemplateBuilder().name("Add ob links")
                .andThen(new McPrepareAddObLinkTask())
                .andThen(new McSetOdpProxyroPasswdForEachObTask(), ContextKey.CLUSTER_NAMES)
                .andThen(new ResetObproxyIdForAddObLinkTask())
                .andThen(new McUpdateObProxyClusterLockStatusTask())
                .build();

        // 5. submit
        return taskInstanceManager.submitManualTask(template, context);
    }

    /**
     * Looks up the cluster through the operation manager of the key's own OCP cluster, so local
     * and remote keys are handled alike. Any status other than UNLOCK fails with
     * OBPROXY_CLUSTER_STATUS_NOT_VALID, naming the cluster and its status.
     */
    private void lockObProxyCluster(McObproxyClusterKey clusterKey) {
        ObProxyClusterOperationManager obProxyClusterOperationManager =
                OcpMultiClusterOperationManagers.getObProxyClusterOperationManager(clusterKey.getOcpClusterId());
        ObproxyClusterEntity obproxyCluster = obProxyClusterOperationManager
                .getObProxyClusterByObProxyClusterId(clusterKey.getObproxyClusterId());
        require(ObproxyClusterLockStatus.UNLOCK.equals(obproxyCluster.getStatus()),
                ErrorCodes.OBPROXY_CLUSTER_STATUS_NOT_VALID, obproxyCluster.getName(),
                obproxyCluster.getStatus());

        // The lock is applied only after the status check has passed.
        obProxyClusterOperationManager.lockObProxyCluster(clusterKey.getObproxyClusterId());
        log.info("Lock obproxy cluster {} success", clusterKey);
    }

    /**
     * With an OB cluster id, the lookup matches both name and id. Without one, the first cluster
     * listed under the name is used, and an empty listing raises NotFoundException for that name.
     */
    private ObClusterEntity findClusterByObLink(ObLinkParam obLink) {
        if (obLink.getObClusterId() != null) {
            return clusterDaoManager.nullSafeGetByNameAndObClusterId(obLink.getClusterName(), obLink.getObClusterId());
        }
        return clusterDaoManager.listClusters(obLink.getClusterName()).stream()
                .findFirst()
                .orElseThrow(() -> new NotFoundException(ErrorCodes.COMMON_NOT_FOUND,
                        ObClusterEntity.class, obLink.getClusterName()));
    }

    /**
     * Keys are grouped by OCP cluster so that each manager is looked up once. The result follows
     * the map's iteration order, not the input order. Example: keys (2, 9), (3, 4) and (2, 7) form
     * two groups, for OCP clusters 2 and 3.
     */
    private List<ObproxyClusterEntity> getRemoteObProxyClusters(List<McObproxyClusterKey> remoteObProxyClusterKeys) {
        Map<Long, List<McObproxyClusterKey>> obProxyClusterKeyMap = remoteObProxyClusterKeys.stream()
                .collect(Collectors.groupingBy(McObproxyClusterKey::getOcpClusterId));

        List<ObproxyClusterEntity> remoteObProxyClusters = new ArrayList<>();
        obProxyClusterKeyMap.forEach((ocpClusterId, obProxyClusterKeys) -> {
            ObProxyClusterOperationManager obProxyClusterOperationManager =
                    OcpMultiClusterOperationManagers.getObProxyClusterOperationManager(ocpClusterId);
            obProxyClusterKeys.forEach(key -> remoteObProxyClusters.add(obProxyClusterOperationManager
                    .getObProxyClusterByObProxyClusterId(key.getObproxyClusterId())));
        });
        return remoteObProxyClusters;
    }

    private void checkLocalObProxyLink(List<ObproxyClusterEntity> localObProxyClusters) {

        localObProxyClusters.forEach(cluster -> {
            // An empty proxy cluster may hold links only in RS_LIST work mode.
            if (cluster.isEmptyCluster()) {
                require(ObproxyWorkMode.RS_LIST.equals(cluster.getWorkMode()),
                        ErrorCodes.OB_CLUSTER_RELATED_EMPTY_OBPROXY_NOT_ALLOWED);
            }
        });

        // A null minimum version is treated like a pre-4.0.0 one, so such clusters must also share
        // one proxyro password.
        List<ObproxyClusterEntity> obproxyClusterBefore4 = localObProxyClusters.stream()
                .filter(p -> p.getMinObProxyVersion() == null
                        || versionBefore(p.getMinObProxyVersion(), "4.0.0"))
                .collect(Collectors.toList());
        if (CollectionUtils.isNotEmpty(obproxyClusterBefore4)) {
            List<Long> before4Ids =
                    obproxyClusterBefore4.stream().map(ObproxyClusterEntity::getId).collect(Collectors.toList());
            ObproxyOperationHelper.validateConsistentProxyroPassword(before4Ids);
        }

    }

    /**
     * Keeps clusters whose known minimum version passes versionAfter against 4.0.0. Null versions
     * are excluded, the opposite of how checkLocalObProxyLink treats them.
     */
    private List<ObproxyClusterEntity> getObProxyCluster4x(List<ObproxyClusterEntity> allObProxyClusters) {
        return allObProxyClusters.stream().filter(
                p -> (p.getMinObProxyVersion() != null && versionAfter(p.getMinObProxyVersion(), "4.0.0"))).collect(
                Collectors.toList());
    }

    /**
     * Local keys are those whose OCP cluster id equals the current one. Every other key, including
     * one with a null OCP cluster id, is remote.
     */
    private Pair<List<McObproxyClusterKey>, List<McObproxyClusterKey>> splitObProxyClusterKey(
            List<McObproxyClusterKey> obProxyClusterList) {
        Long currentOcpClusterId = ocpClusterManager.getCurrentOcpClusterId();
        List<McObproxyClusterKey> localObProxyList = obProxyClusterList.stream()
                .filter(k -> currentOcpClusterId.equals(k.getOcpClusterId()))
                .collect(Collectors.toList());
        // Membership uses the key's equals, so a duplicate of a local key is also kept out of the
        // remote list.
        List<McObproxyClusterKey> remoteObProxyList = obProxyClusterList.stream()
                .filter(p -> !localObProxyList.contains(p)).collect(Collectors.toList());
        return Pair.of(localObProxyList, remoteObProxyList);
    }

    /**
     * Groups the clusters by owning OCP cluster and asks each group's operation manager for its
     * meta cluster name. A null name passes, and a match fails with OB_CLUSTER_OPS_NOT_ALLOWED.
     * Empty input makes no checks.
     */
    private void checkNotMetaCluster(List<ClusterInfo> clusterInfoList) {
        Map<OcpClusterView, List<ClusterInfo>> ocp2Clusters =
                clusterInfoList.stream().collect(Collectors.groupingBy(Cluster::getOcpCluster));
        for (Map.Entry<OcpClusterView, List<ClusterInfo>> entry : ocp2Clusters.entrySet()) {
            OcpClusterView ocpCluster = entry.getKey();
            Set<String> clusterNameSet =
                    entry.getValue().stream().map(Cluster::getName).collect(Collectors.toSet());
            ObClusterOperationManager operationManager =
                    OcpMultiClusterOperationManagers.getObClusterOperationManager(ocpCluster.getId());
            String metaClusterName = operationManager.getMetaClusterName();
            require(metaClusterName == null || !clusterNameSet.contains(metaClusterName),
                    ErrorCodes.OB_CLUSTER_OPS_NOT_ALLOWED, metaClusterName);
        }

    }

    /**
     * Example: a minimum version of 3.4.1 passes both checks. A version of 4.1.0 fails the second
     * check with OBPROXY_CLUSTER_CHANGE_PROXYRO_PASSWORD_NOT_ALLOWED, and 3.1.0 fails the first
     * with OBPROXY_PROXYRO_VERSION_NOT_SUPPORTED.
     */
    public void checkVersionForAlterProxyroPasswd(ObproxyCluster obproxyCluster) {
        String minVersion = "3.2.0";
        String minObProxyVersion = obproxyCluster.getMinObProxyVersion();
        if (minObProxyVersion != null) {
            require(versionAfter(minObProxyVersion, minVersion),
                    ErrorCodes.OBPROXY_PROXYRO_VERSION_NOT_SUPPORTED, obproxyCluster.getName());

            require(versionBefore(minObProxyVersion, "4.0.0"),
                    ErrorCodes.OBPROXY_CLUSTER_CHANGE_PROXYRO_PASSWORD_NOT_ALLOWED);
        }
    }

    /**
     * A non-empty key list is kept as is, and the plain ids are then ignored. Otherwise the ids
     * must be non-empty, and each becomes a key under the current OCP cluster id.
     */
    private void fitParamForAddObLinks(AddObLinkParam param) {
        List<McObproxyClusterKey> obProxyClusterKeyList = param.getObproxyClusterKeyList();
        if (CollectionUtils.isEmpty(obProxyClusterKeyList)) {
            List<Long> obproxyClusterIds = param.getObproxyClusterIds();
            require(CollectionUtils.isNotEmpty(obproxyClusterIds), ErrorCodes.COMMON_ILLEGAL_ARGUMENT,
                    "obproxyClusterIds");
            Long currentOcpClusterId = ocpClusterManager.getCurrentOcpClusterId();
            param.setObproxyClusterKeyList(obproxyClusterIds.stream()
                    .map(id -> McObproxyClusterKey.of(currentOcpClusterId, id))
                    .collect(Collectors.toList()));
        }
    }

    /**
     * Applies the same rule as fitParamForAddObLinks to the delete param.
     */
    private void fitParamForDeleteObLinks(DeleteObLinkParam param) {
        List<McObproxyClusterKey> obProxyClusterKeyList = param.getObproxyClusterKeyList();
        if (CollectionUtils.isEmpty(obProxyClusterKeyList)) {
            List<Long> obproxyClusterIds = param.getObproxyClusterIds();
            require(CollectionUtils.isNotEmpty(obproxyClusterIds), ErrorCodes.COMMON_ILLEGAL_ARGUMENT,
                    "obproxyClusterIds");
            Long currentOcpClusterId = ocpClusterManager.getCurrentOcpClusterId();
            param.setObproxyClusterKeyList(obproxyClusterIds.stream()
                    .map(id -> McObproxyClusterKey.of(currentOcpClusterId, id))
                    .collect(Collectors.toList()));
        }
    }

}
