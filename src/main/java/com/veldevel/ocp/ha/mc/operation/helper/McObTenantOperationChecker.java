/*
 * Decides whether primary tenants of the current OCP cluster can be switched over to given standby
 * tenants, which may belong to other OCP clusters, and reports a check item per standby. Both
 * entry points first call preloadSwitchoverData to bulk-load multi-cluster tenants, cluster
 * entities, tenant entities, OB tenants and server lists into one McSwitchoverPreCheckData. They
 * then run switchoverPreCheckWithPreData for each pair, which reads that cache and falls back to a
 * live lookup on any miss. The batch path groups pairs by primary tenant and runs one task per
 * primary on the tenant operation executor, with all tasks sharing the same preloaded data.
 * Individual checks append items to an ObTenantPreCheckResult and may clear its valid flag; the
 * pair result copies that flag at the end.
 */
package com.veldevel.ocp.ha.mc.operation.helper;

import static com.veldevel.ocp.core.i18n.ErrorCodes.OB_CLUSTER_EXISTS_OB_SERVER_NOT_ACTIVE;
import static com.veldevel.ocp.core.i18n.ErrorCodes.OB_STANDBY_TENANT_INNER_CHECK_FAILED;
import static com.veldevel.ocp.core.i18n.ErrorCodes.OB_STANDBY_TENANT_LOG_BACKUP_CONFIG_NOT_SET;
import static com.veldevel.ocp.core.i18n.ErrorCodes.OB_STANDBY_TENANT_LOG_BACKUP_NOT_ON;
import static com.veldevel.ocp.core.i18n.ErrorCodes.OB_STANDBY_TENANT_LOG_BACKUP_URL_NOT_VISITABLE;
import static com.veldevel.ocp.core.i18n.ErrorCodes.OB_STANDBY_TENANT_NOT_RELATED_WITH_SAME_OB_PROXY;
import static com.veldevel.ocp.core.i18n.ErrorCodes.OB_STANDBY_TENANT_OB_VERSION_NOT_SAME_WITH_PRIMARY;
import static com.veldevel.ocp.core.i18n.ErrorCodes.OB_STANDBY_TENANT_SERVICE_NAME_INVALID;
import static com.veldevel.ocp.core.i18n.ErrorCodes.OB_STANDBY_TENANT_SERVICE_NAME_NOT_SAME;
import static com.veldevel.ocp.core.i18n.ErrorCodes.OB_STANDBY_TENANT_SERVICE_NAME_NOT_SET;

import com.veldevel.backup.core.obsdk.model.ObLogBackupTask;
import com.veldevel.ocp.common.trace.TraceDecorator;
import com.veldevel.ocp.core.constant.ob.cluster.ObClusterStatus;
import com.veldevel.ocp.core.constant.ob.cluster.ObLicenseOption;
import com.veldevel.ocp.core.constant.ob.tenant.TenantStatus;
import com.veldevel.ocp.core.exception.UnexpectedException;
import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.core.mc.OcpClusterManager;
import com.veldevel.ocp.core.mc.operation.McObClusterOperationManager;
import com.veldevel.ocp.core.mc.operation.McObProxyClusterOperationManager;
import com.veldevel.ocp.core.mc.operation.McObTenantOperationManager;
import com.veldevel.ocp.core.mc.operation.ObClusterOperationManager;
import com.veldevel.ocp.core.mc.operation.ObProxyClusterOperationManager;
import com.veldevel.ocp.core.mc.operation.ObTenantOperationManager;
import com.veldevel.ocp.core.mc.operation.OcpMultiClusterOperationManagers;
import com.veldevel.ocp.core.mc.operation.model.McObCluster;
import com.veldevel.ocp.core.mc.operation.model.McObProxyCluster;
import com.veldevel.ocp.core.mc.operation.model.McObTenant;
import com.veldevel.ocp.core.mc.operation.model.McTenantKey;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObClusterEntity;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObTenantEntity;
import com.veldevel.ocp.core.metadb.repo.obproxy.entity.ObproxyClusterEntity;
import com.veldevel.ocp.core.property.PropertyManager;
import com.veldevel.ocp.core.thread.decorator.LocaleDecorator;
import com.veldevel.ocp.ha.mc.McObClusterOperatorFactory;
import com.veldevel.ocp.ha.mc.McObTenantAccessorFactory;
import com.veldevel.ocp.ha.mc.McTenantBackupHelper;
import com.veldevel.ocp.ha.mc.McTenantOperationHelper;
import com.veldevel.ocp.obops.cluster.ClusterDaoManager;
import com.veldevel.ocp.obops.tenant.BackupStorageChecker;
import com.veldevel.ocp.obops.tenant.ObTenantOperationChecker;
import com.veldevel.ocp.obops.tenant.TenantDaoManager;
import com.veldevel.ocp.obops.tenant.model.BackupConfig;
import com.veldevel.ocp.obops.tenant.model.ObTenantPreCheckResult;
import com.veldevel.ocp.obops.tenant.model.SwitchoverPreCheckResult;
import com.veldevel.ocp.obops.tenant.param.SwitchoverObTenantParam;
import com.veldevel.ocp.obops.tenant.param.TestBackupStorageConfigResult;
import com.veldevel.ocp.obops.tenant.util.TenantValidateUtils;
import com.veldevel.ocp.obsdk.accessor.StandbyAccessor;
import com.veldevel.ocp.obsdk.accessor.standby.model.LogTransportMode;
import com.veldevel.ocp.obsdk.operator.ClusterOperator;
import com.veldevel.ocp.obsdk.operator.TenantOperator;
import com.veldevel.ocp.obsdk.operator.cluster.model.ObServer;
import com.veldevel.ocp.obsdk.operator.tenant.model.ObTenant;
import com.veldevel.ocp.obsdk.operator.tenant.model.TenantRole;
import com.veldevel.ocp.obsdk.operator.tenant.model.TenantSwitchoverStatus;
import com.veldevel.ocp.obsdk.operator.tenant.model.TenantType;
import com.veldevel.ocp.obsdk.util.ObSdkUtils;

import jakarta.annotation.Resource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * The check helpers take the per-standby holder as their first argument, append items to it and
 * clear its valid flag for blocking findings; whether an item blocks depends on whether it goes
 * through addInvalidPreCheckResult, addWarningPreCheckResult or a direct setValid(false).
 */
@Slf4j
public class McObTenantOperationChecker {

    @Resource
    private TenantDaoManager tenantDaoManager;

    @Resource
    private ClusterDaoManager clusterDaoManager;

    /**
     * Supplies the current OCP cluster id; in every method here, primary tenants are keyed and
     * looked up under it, while standbys use the OCP cluster id given in the request.
     */
    @Resource
    private OcpClusterManager ocpClusterManager;

    @Resource
    private PropertyManager propertyManager;

    @Resource
    private McTenantBackupHelper mcTenantBackupHelper;

    @Resource
    private McTenantOperationHelper mcTenantOperationHelper;

    @Resource
    private McObClusterOperatorFactory mcObClusterOperatorFactory;

    @Resource
    private McObTenantAccessorFactory mcObTenantAccessorFactory;

    /**
     * Runs one batch precheck task per primary tenant; batchSwitchoverPreCheck blocks until all of
     * them finish.
     */
    @Resource
    private ThreadPoolTaskExecutor tenantOperationExecutor;

    /**
     * Single-pair entry point: the preload covers just this pair, and the returned result holds
     * exactly one standby item.
     */
    public SwitchoverPreCheckResult switchoverPreCheck(SwitchoverObTenantParam param) {
        McSwitchoverPreCheckData preData = preloadSwitchoverData(Collections.singletonList(param));
        return switchoverPreCheckWithPreData(param, preData);
    }

    /**
     * Reports only through addWarningPreCheckResult. Nothing is checked when the primary cluster's
     * OB version does not support service names; the gate uses the primary's version only.
     * Otherwise it warns when either tenant lacks a service name, when both are set but differ or
     * are not valid, and when no proxy cluster found for the primary's cluster is also found for
     * the standby's cluster.
     */
    private void checkServiceName(ObTenantPreCheckResult checkItemHolder, McObTenant primary, McObTenant standby,
            ObClusterEntity primaryCluster, ObClusterEntity standbyCluster) {
        // version check
        if (!TenantValidateUtils.versionSupportServiceName(primaryCluster.getObVersion())) {
            return;
        }
        // service_name check
        if (!StringUtils.isEmpty(primary.getServiceName()) && !StringUtils.isEmpty(standby.getServiceName())) {
            // The comparison ignores case, so "svc_a" and "SVC_A" count as the same name.
            if (!StringUtils.equalsIgnoreCase(primary.getServiceName(), standby.getServiceName())) {
                ObTenantOperationChecker.addWarningPreCheckResult(checkItemHolder,
                        OB_STANDBY_TENANT_SERVICE_NAME_NOT_SAME);
            }
            if (!primary.hasValidServiceName() || !standby.hasValidServiceName()) {
                ObTenantOperationChecker.addWarningPreCheckResult(checkItemHolder,
                        OB_STANDBY_TENANT_SERVICE_NAME_INVALID);
            }
        } else {
            ObTenantOperationChecker.addWarningPreCheckResult(checkItemHolder,
                    OB_STANDBY_TENANT_SERVICE_NAME_NOT_SET);
        }
        // Both lists come from the same lookup, so each side includes proxy clusters from the
        // registry and from the related-proxy query of its managing OCP cluster.
        List<McObProxyCluster> obproxyLinkPrimary = findObProxyClusterSupportServiceName(primaryCluster.getName());
        List<McObProxyCluster> obproxyLinkStandby = findObProxyClusterSupportServiceName(standbyCluster.getName());
        // An empty primary list warns even when the standby has proxies; a non-empty primary list
        // with an empty standby list also warns, because noneMatch is then true.
        if (CollectionUtils.isEmpty(obproxyLinkPrimary) || obproxyLinkPrimary.stream()
                .noneMatch(obproxyLinkStandby::contains)) {
            ObTenantOperationChecker.addWarningPreCheckResult(checkItemHolder,
                    OB_STANDBY_TENANT_NOT_RELATED_WITH_SAME_OB_PROXY);
        }
    }

    private List<McObProxyCluster> findObProxyClusterSupportServiceName(String clusterName) {
        McObProxyClusterOperationManager mcObProxyClusterOperationManager = OcpMultiClusterOperationManagers
                .getMcObProxyClusterOperationManagerPreferLeader();
        List<McObProxyCluster> mcObProxyClusters = mcObProxyClusterOperationManager
                .listMcObProxyClusterByObClusterName(clusterName);
        McObClusterOperationManager mcObClusterOperationManager =
                OcpMultiClusterOperationManagers.getLeaderMcObClusterOperationManager();
        McObCluster mcObCluster = mcObClusterOperationManager.getPrimaryMcObClusterByName(clusterName);
        // Without a primary record there is no OCP cluster id to ask, so only the registry list is
        // returned.
        if (mcObCluster == null) {
            return mcObProxyClusters;
        }
        ObProxyClusterOperationManager obProxyClusterOperationManager = OcpMultiClusterOperationManagers
                .getObProxyClusterOperationManager(mcObCluster.getOcpClusterId());
        List<ObproxyClusterEntity> obproxyClusterEntities = obProxyClusterOperationManager
                .listRelatedObProxyCluster(mcObCluster.getObClusterName(), mcObCluster.getObClusterId());
        // Appends to the list returned by the registry lookup rather than building a new one.
        mcObProxyClusters.addAll(obproxyClusterEntities.stream()
                .filter(cluster -> !cluster.isEmptyCluster())
                .filter(cluster -> ObSdkUtils.versionAfter(cluster.getMinVersion(), "4.3.1.0"))
                .map(cluster -> McObProxyCluster.of(mcObCluster.getOcpClusterId(), cluster.getId(), cluster.getName()))
                .collect(Collectors.toList()));
        return mcObProxyClusters;
    }

    /**
     * Batch entry point returning one result per distinct primary tenant, each holding the standby
     * items of all pairs for that primary. Null or empty input returns an empty list without any
     * loading. Data is preloaded once for every pair, then the per-primary tasks run in parallel.
     * Example: pairs (7→A), (7→B), (9→C) give two tasks and two results, the one for 7 carrying
     * the items for A and B.
     */
    public List<SwitchoverPreCheckResult> batchSwitchoverPreCheck(List<SwitchoverObTenantParam> paramList) {

        if (paramList == null || paramList.isEmpty()) {
            return new ArrayList<>();
        }

        McSwitchoverPreCheckData preData = preloadSwitchoverData(paramList);

        // The grouping map gives no order guarantee, so task order and result order before sorting
        // do not follow input order.
        Map<Long, List<SwitchoverObTenantParam>> paramMap = paramList.stream()
                .collect(Collectors.groupingBy(SwitchoverObTenantParam::getTenantId));

        List<CompletableFuture<SwitchoverPreCheckResult>> futures = new ArrayList<>();
        for (Entry<Long, List<SwitchoverObTenantParam>> entry : paramMap.entrySet()) {
            Long primaryTenantId = entry.getKey();
            List<SwitchoverObTenantParam> params = entry.getValue();
            // The decorated Callable is built here and invoked later on an executor thread; the
            // supplier below only adapts its checked exception.
            Callable<SwitchoverPreCheckResult> decorate = new TraceDecorator()
                    .decorate(new LocaleDecorator()
                            .decorate(() -> doBatchSwitchoverPreCheckForPrimary(primaryTenantId, params, preData)));
            // Any exception from a task is replaced by an UnexpectedException with the primary
            // tenant id as its argument. join then rethrows it wrapped in a CompletionException,
            // so one failing primary fails the whole batch call.
            futures.add(CompletableFuture.supplyAsync(() -> {
                try {
                    return decorate.call();
                } catch (Exception e) {
                    throw new UnexpectedException(ErrorCodes.COMMON_UNEXPECTED, "check failed", primaryTenantId);
                }
            }, tenantOperationExecutor));
        }

        // All futures are already submitted, so the tasks run concurrently while join waits on
        // each one in turn.
        List<SwitchoverPreCheckResult> results = futures.stream()
                .map(CompletableFuture::join)
                .collect(Collectors.toList());
        // List.sort is stable, so valid results come first and otherwise keep their collected
        // order.
        results.sort((a, b) -> Boolean.compare(b.isValid(), a.isValid()));
        return results;
    }

    /**
     * Builds the result for one primary from all of its pairs. The primary record comes from the
     * preload or a live lookup, and the flag starts false and turns true as soon as any pair is
     * valid. Each pair result holds one standby item, which is copied into this aggregate.
     * Example: with standby A invalid and B valid, the result is valid and lists B before A.
     */
    private SwitchoverPreCheckResult doBatchSwitchoverPreCheckForPrimary(Long primaryTenantId,
            List<SwitchoverObTenantParam> params, McSwitchoverPreCheckData preData) {
        McObTenantOperationManager mcObTenantOperationManager =
                OcpMultiClusterOperationManagers.getLeaderMcObTenantOperationManager();
        Long currentOcpClusterId = ocpClusterManager.getCurrentOcpClusterId();
        McObTenant primary = preData.mcTenantMap.get(new McTenantKey(currentOcpClusterId, primaryTenantId));
        if (primary == null) {
            primary =
                    mcObTenantOperationManager.getMcObTenant(currentOcpClusterId, primaryTenantId);
        }
        SwitchoverPreCheckResult resultItem = initSwitchoverPreCheckResult(primary);
        // initSwitchoverPreCheckResult seeds results as valid; here the flag must start false so
        // the aggregate means "at least one standby passes", not "all pass".
        resultItem.setValid(false);

        for (SwitchoverObTenantParam param : params) {
            SwitchoverPreCheckResult result = switchoverPreCheckWithPreData(param, preData);
            resultItem.getStandbyCheckResults().addAll(result.getStandbyCheckResults());
            if (result.isValid()) {
                resultItem.setValid(true);
            }
        }
        // reverse ordering by valid, so that valid items come first
        resultItem.getStandbyCheckResults().sort((a, b) -> Boolean.compare(b.isValid(), a.isValid()));
        return resultItem;
    }

    /**
     * With startLogBackup set, the standby's current log backup state is not checked, only whether
     * the backup path is reachable. Otherwise a running log backup on the standby is required
     * first, and if none is running the path test is skipped.
     */
    private void checkForLogBackupMode(ObTenantPreCheckResult checkItemHolder, SwitchoverObTenantParam param,
            McObTenant primary, McObTenant standby, TenantOperator standbyOperator) {
        if (param.getStartLogBackup()) {
            checkForLogBackupPathVisitable(checkItemHolder, param, primary, standby);
        } else {
            boolean backupOn = checkTenantLogBackupOn(checkItemHolder, standbyOperator, standby);
            if (backupOn) {
                checkForLogBackupPathVisitable(checkItemHolder, param, primary, standby);
            }
        }
    }

    /**
     * Marks the standby invalid when it has no log backup task in progress. The message is the
     * standby's sanitized log backup URL, or an empty string when no config is found. Returns
     * whether a task was found.
     */
    private boolean checkTenantLogBackupOn(ObTenantPreCheckResult checkItemHolder, TenantOperator standbyOperator,
            McObTenant standby) {
        Optional<ObLogBackupTask> logBackupTask = standbyOperator.getDoingLogBackupTask(standby.getObTenantId());
        BackupConfig config = mcTenantBackupHelper.getRemoteTenantLogBackupConfig(standby);
        String logBackupPath = config == null ? "" : config.getSanitizedCompleteLogBackupUrl();
        if (!logBackupTask.isPresent()) {
            checkItemHolder.getCheckResults().add(ObTenantPreCheckResult.PreCheckResult.builder()
                    .errorCode(OB_STANDBY_TENANT_LOG_BACKUP_NOT_ON.getCode())
                    .errorMessage(logBackupPath)
                    .build());
            checkItemHolder.setValid(false);
        }
        return logBackupTask.isPresent();
    }

    /**
     * A backup config built from the request takes precedence. Only when the request yields none
     * is the standby's remote config used, and a missing remote config leaves an invalid item and
     * skips the reachability test.
     */
    private void checkForLogBackupPathVisitable(ObTenantPreCheckResult checkItemHolder,
            SwitchoverObTenantParam param, McObTenant primary, McObTenant standby) {
        BackupConfig backupConfig = BackupConfig.fromParam(param.getBackupConfig());
        if (backupConfig == null) {
            backupConfig = getAndCheckTenantLogBackupConfig(checkItemHolder, standby);
        }
        if (backupConfig != null) {
            checkLogBackupVisitable(checkItemHolder, primary, backupConfig);
        }
    }

    /**
     * Returns null and records LOG_BACKUP_CONFIG_NOT_SET with the standby tenant name when the
     * standby has no log backup config.
     */
    private BackupConfig getAndCheckTenantLogBackupConfig(ObTenantPreCheckResult checkItemHolder, McObTenant standby) {
        BackupConfig config = mcTenantBackupHelper.getRemoteTenantLogBackupConfig(standby);
        if (config == null) {
            ObTenantOperationChecker.addInvalidPreCheckResult(checkItemHolder,
                    OB_STANDBY_TENANT_LOG_BACKUP_CONFIG_NOT_SET, standby.getTenantName());
        }
        return config;
    }

    /**
     * Tests whether the log backup storage is reachable from the primary's cluster, using the
     * checker for the config's storage type. On failure the item carries the cluster's service
     * name, an IP list and the log backup URL. The IP list is the first argument of the first
     * invalid entry, or an empty list when that entry has no arguments.
     */
    private void checkLogBackupVisitable(ObTenantPreCheckResult checkItemHolder, McObTenant primary,
            BackupConfig backupConfig) {
        ObClusterEntity cluster = clusterDaoManager.getPrimaryCluster(primary.getClusterName());
        BackupStorageChecker checker = BackupStorageChecker.getChecker(backupConfig.getBackupStorageType());
        TestBackupStorageConfigResult result = new TestBackupStorageConfigResult(backupConfig.getBackupStorageType());
        checker.checkStorageVisitable(cluster.getId(), backupConfig, result);
        if (!result.getValid()) {
            // Requires a failed result to hold at least one invalid entry; only the first entry
            // feeds the message.
            Object[] args = result.getInvalidResults().get(0).getArgs();
            Object ipList = args != null && args.length > 0 ? args[0] : new ArrayList<>();
            ObTenantOperationChecker.addInvalidPreCheckResult(checkItemHolder,
                    OB_STANDBY_TENANT_LOG_BACKUP_URL_NOT_VISITABLE, cluster.getServiceName(),
                    ipList, backupConfig.getLogBackupUrl());
        }
    }

    /**
     * Asks OB itself, through the primary tenant's standby accessor, whether the primary can
     * switch to standby. Any exception becomes an invalid inner-check item carrying the tenant
     * name and the exception message.
     */
    private void doObSwitchoverVerify(ObTenantPreCheckResult checkItemHolder, McObTenant primary) {
        StandbyAccessor primaryAccessor =
                mcObTenantAccessorFactory.createObAccessor(primary.getOcpClusterId(), primary.getTenantId()).standby();
        try {
            primaryAccessor.verifySwitchoverToStandby();
        } catch (Exception ex) {
            ObTenantOperationChecker.addInvalidPreCheckResult(checkItemHolder,
                    OB_STANDBY_TENANT_INNER_CHECK_FAILED, primary.getTenantName(), ex.getMessage());
        }
    }

    private void checkSameClusterVersion(ObTenantPreCheckResult checkItemHolder, ObClusterEntity primaryCluster,
            ObClusterEntity standbyCluster) {
        String primaryVersion = primaryCluster.getObVersion();
        String standbyVersion = standbyCluster.getObVersion();
        if (!StringUtils.equals(primaryVersion, standbyVersion)) {
            ObTenantOperationChecker.addInvalidPreCheckResult(checkItemHolder,
                    OB_STANDBY_TENANT_OB_VERSION_NOT_SAME_WITH_PRIMARY, standbyVersion, primaryVersion);
        }
    }

    /**
     * Live variant of the server status check. It lists the cluster's servers through a fresh
     * operator and collects the IP of every server whose status is not exactly "ACTIVE"; case
     * matters. Any such IP makes the item invalid. It is used when the preload holds no server
     * list for the cluster.
     */
    private void checkClusterObServerStatus(ObTenantPreCheckResult checkItemHolder, ObClusterEntity cluster) {
        ClusterOperator clusterOperator =
                mcObClusterOperatorFactory.createObOperator(cluster.getName()).cluster();
        List<ObServer> obServers = clusterOperator.listServers();
        List<String> serverIps = obServers.stream()
                .filter(s -> !"ACTIVE".equals(s.getStatus()))
                .map(ObServer::getSvrIp)
                .collect(Collectors.toList());
        if (CollectionUtils.isNotEmpty(serverIps)) {
            ObTenantOperationChecker.addInvalidPreCheckResult(checkItemHolder,
                    OB_CLUSTER_EXISTS_OB_SERVER_NOT_ACTIVE, cluster.getName(), serverIps);
        }
    }

    /**
     * Pair-level result seeded from the primary, with valid true and an empty standby list;
     * callers add the standby items and set the final flag.
     */
    private SwitchoverPreCheckResult initSwitchoverPreCheckResult(McObTenant primary) {
        SwitchoverPreCheckResult result = new SwitchoverPreCheckResult();
        result.setTenantId(primary.getTenantId());
        result.setValid(true);
        result.setName(primary.getTenantName());
        result.setClusterName(primary.getClusterName());
        result.setOcpClusterId(primary.getOcpClusterId());
        result.setStandbyCheckResults(new ArrayList<>());
        return result;
    }

    /**
     * Per-standby holder seeded from the standby tenant, valid true with no items, which the
     * checks then fill.
     */
    private ObTenantPreCheckResult initPreCheckResult(McObTenant tenant) {
        ObTenantPreCheckResult preCheckResult = new ObTenantPreCheckResult();
        preCheckResult.setValid(true);
        preCheckResult.setTenantId(tenant.getTenantId());
        preCheckResult.setName(tenant.getTenantName());
        preCheckResult.setClusterName(tenant.getClusterName());
        preCheckResult.setOcpClusterId(tenant.getOcpClusterId());
        preCheckResult.setCheckResults(new ArrayList<>());
        return preCheckResult;
    }

    /**
     * Bulk-loads everything the pair checks read, in five steps, so that pairs sharing a tenant or
     * cluster reuse the loaded data. The checks treat every map as optional: a missing key is
     * loaded live in switchoverPreCheckWithPreData. Only step 5 catches exceptions, so a failure
     * in steps 1 to 4 reaches the caller.
     */
    private McSwitchoverPreCheckData preloadSwitchoverData(List<SwitchoverObTenantParam> paramList) {
        McSwitchoverPreCheckData preData = new McSwitchoverPreCheckData();

        // 1. batch load MC tenants
        McObTenantOperationManager mcObTenantOperationManager =
                OcpMultiClusterOperationManagers.getLeaderMcObTenantOperationManager();
        Long currentOcpClusterId = ocpClusterManager.getCurrentOcpClusterId();

        // The HashSet removes duplicate keys; for example, two pairs with the same primary yield
        // one primary key. Primaries use the current OCP cluster id, standbys their own.
        Set<McTenantKey> mcTenantKeys = new HashSet<>();
        for (SwitchoverObTenantParam param : paramList) {
            mcTenantKeys.add(new McTenantKey(currentOcpClusterId, param.getTenantId()));
            mcTenantKeys.add(new McTenantKey(param.getStandbyOcpClusterId(), param.getStandbyTenantId()));
        }

        List<McObTenant> mcObTenants = mcObTenantOperationManager.listMcObTenantByTenantKeys(mcTenantKeys);
        for (McObTenant mcTenant : mcObTenants) {
            preData.mcTenantMap.put(McTenantKey.keyOf(mcTenant), mcTenant);
        }

        // 2. batch load ObClusters
        Set<String> clusterNames = mcObTenants.stream()
                .map(McObTenant::getClusterName)
                .collect(Collectors.toSet());

        McObClusterOperationManager mcObClusterOperationManager =
                OcpMultiClusterOperationManagers.getLeaderMcObClusterOperationManager();
        // Clusters without a primary multi-cluster record, or whose entity is not found, are left
        // out of clusterEntityMap. Entities are keyed by their own name, and the checks look them
        // up by the tenant's cluster name.
        for (String clusterName : clusterNames) {
            McObCluster mcObCluster = mcObClusterOperationManager.getPrimaryMcObClusterByName(clusterName);
            if (mcObCluster != null) {
                ObClusterOperationManager obClusterOpMgr = OcpMultiClusterOperationManagers
                        .getObClusterOperationManager(mcObCluster.getOcpClusterId());
                obClusterOpMgr.getObClusterEntity(mcObCluster.getOcpObClusterId()).ifPresent(
                        entity -> preData.clusterEntityMap.put(entity.getName(), entity));
            }
        }

        // 3. batch load tenant entities of standby tenants
        Map<Long, Set<Long>> standbyClusterTenantMap = paramList.stream()
                .collect(Collectors.groupingBy(SwitchoverObTenantParam::getStandbyOcpClusterId,
                        Collectors.mapping(SwitchoverObTenantParam::getStandbyTenantId, Collectors.toSet())));

        for (Entry<Long, Set<Long>> entry : standbyClusterTenantMap.entrySet()) {
            Long ocpClusterId = entry.getKey();
            ObTenantOperationManager obTenantOpMgr = OcpMultiClusterOperationManagers
                    .getObTenantOperationManager(ocpClusterId);
            for (Long tenantId : entry.getValue()) {
                ObTenantEntity entity = obTenantOpMgr.getObTenant(tenantId);
                if (entity != null) {
                    preData.tenantEntityMap.put(new McTenantKey(ocpClusterId, tenantId), entity);
                }
            }
        }

        // 4. preload tenant entities for primary tenants
        Set<Long> primaryTenantIds = paramList.stream()
                .map(SwitchoverObTenantParam::getTenantId)
                .collect(Collectors.toSet());
        // Primary entities come from the local DAO and are stored under the current-cluster key
        // used for primaries.
        for (Long tenantId : primaryTenantIds) {
            ObTenantEntity entity = tenantDaoManager.nullSafeGetTenant(tenantId);
            preData.tenantEntityMap.put(new McTenantKey(currentOcpClusterId, tenantId), entity);
        }

        // 5. load OB tenants and cluster servers, skipping failures
        for (McObTenant mcTenant : mcObTenants) {
            TenantOperator operator = mcObClusterOperatorFactory.createObOperator(
                    mcTenant.getClusterName()).tenant();
            try {
                ObTenant obTenant = operator.getTenant(mcTenant.getTenantName());
                preData.obTenantMap.put(McTenantKey.keyOf(mcTenant), obTenant);
            } catch (Exception e) {
                log.warn("Failed to get OB tenant: tenantId={}, error={}", mcTenant.getTenantId(), e.getMessage());
            }
            ClusterOperator clusterOperator = mcObClusterOperatorFactory.createObOperator(
                    mcTenant.getClusterName()).cluster();
            try {
                List<ObServer> servers = clusterOperator.listServers();
                preData.clusterServersMap.put(mcTenant.getClusterName(), servers);
            } catch (Exception e) {
                log.warn("Failed to get cluster servers: clusterName={}, error={}",
                        mcTenant.getClusterName(), e.getMessage());
            }
        }

        return preData;
    }

    /**
     * Cache filled by preloadSwitchoverData and, in this class, only read afterwards, including by
     * several executor threads at once through the concurrent maps. Keys pair an OCP cluster id
     * with a tenant id, or use the OB cluster name for cluster-level data.
     */
    private static class McSwitchoverPreCheckData {

        Map<McTenantKey, ObTenantEntity> tenantEntityMap = new ConcurrentHashMap<>();
        Map<McTenantKey, McObTenant> mcTenantMap = new ConcurrentHashMap<>();
        Map<McTenantKey, ObTenant> obTenantMap = new ConcurrentHashMap<>();
        Map<String, ObClusterEntity> clusterEntityMap = new ConcurrentHashMap<>();
        Map<String, List<ObServer>> clusterServersMap = new ConcurrentHashMap<>();
    }

    /**
     * Runs every check for one primary/standby pair and returns a result with exactly one standby
     * item. Each input is read from the preload first and loaded live on a miss. Checks run in a
     * fixed order with three early exits: a role mismatch, a configured recovery delay, or a
     * failed sync delay check each return at once as invalid, so later checks that query the
     * tenants are not run. Failures after that point are collected together.
     */
    private SwitchoverPreCheckResult switchoverPreCheckWithPreData(SwitchoverObTenantParam param,
            McSwitchoverPreCheckData preData) {
        McObTenantOperationManager mcObTenantOperationManager =
                OcpMultiClusterOperationManagers.getLeaderMcObTenantOperationManager();
        ObClusterOperationManager obClusterOperationManager = OcpMultiClusterOperationManagers
                .getObClusterOperationManager(param.getStandbyOcpClusterId());
        ObTenantOperationManager obTenantOperationManager = OcpMultiClusterOperationManagers
                .getObTenantOperationManager(param.getStandbyOcpClusterId());

        Long currentOcpClusterId = ocpClusterManager.getCurrentOcpClusterId();
        ObTenantEntity primaryEntity = preData.tenantEntityMap.get(
                new McTenantKey(currentOcpClusterId, param.getTenantId()));
        if (primaryEntity == null) {
            primaryEntity = tenantDaoManager.nullSafeGetTenant(param.getTenantId());
        }
        ObTenantEntity standbyEntity = preData.tenantEntityMap.get(
                new McTenantKey(param.getStandbyOcpClusterId(), param.getStandbyTenantId()));
        if (standbyEntity == null) {
            standbyEntity = obTenantOperationManager.getObTenant(param.getStandbyTenantId());
        }
        McObTenant primary = preData.mcTenantMap.get(
                new McTenantKey(currentOcpClusterId, param.getTenantId()));
        if (primary == null) {
            primary = mcObTenantOperationManager.getMcObTenant(currentOcpClusterId, param.getTenantId());
        }
        McObTenant standby = preData.mcTenantMap.get(
                new McTenantKey(param.getStandbyOcpClusterId(), param.getStandbyTenantId()));
        if (standby == null) {
            standby = mcObTenantOperationManager.getMcObTenant(param.getStandbyOcpClusterId(),
                    param.getStandbyTenantId());
        }
        // Cluster entities are cached by name, so the fallback goes through the standby entity's
        // cluster id instead, and the result can still be null.
        ObClusterEntity standbyCluster = preData.clusterEntityMap.get(standby.getClusterName());
        if (standbyCluster == null) {
            standbyCluster = obClusterOperationManager.getObClusterEntity(standbyEntity.getClusterId()).orElse(null);
        }

        SwitchoverPreCheckResult result = initSwitchoverPreCheckResult(primary);
        ObTenantPreCheckResult checkItemHolder = initPreCheckResult(standby);
        result.getStandbyCheckResults().add(checkItemHolder);
        ObTenantOperationChecker.checkTenantRoleEquals(checkItemHolder, primaryEntity, TenantRole.PRIMARY);
        ObTenantOperationChecker.checkTenantRoleEquals(checkItemHolder, standbyEntity, TenantRole.STANDBY);
        // The early exit comes after both role checks, so a wrong primary role and a wrong standby
        // role are both reported.
        if (!checkItemHolder.isValid()) {
            result.setValid(false);
            return result;
        }
        ObTenantOperationChecker.checkTenantStatusEquals(checkItemHolder, primaryEntity, TenantStatus.NORMAL);
        ObTenantOperationChecker.checkTenantStatusEquals(checkItemHolder, standbyEntity, TenantStatus.NORMAL);

        ObTenantOperationChecker.checkClusterStatusEquals(checkItemHolder, primaryEntity.getObCluster(),
                ObClusterStatus.RUNNING);
        ObTenantOperationChecker.checkClusterStatusEquals(checkItemHolder, standbyCluster, ObClusterStatus.RUNNING);

        TenantOperator primaryOperator = mcObClusterOperatorFactory.createObOperator(
                primary.getClusterName()).tenant();
        TenantOperator standbyOperator = mcObClusterOperatorFactory.createObOperator(
                standby.getClusterName()).tenant();
        // A configured recovery delay on the standby ends the check here as invalid; the helper
        // also receives the standby cluster's OB version.
        if (!ObTenantOperationChecker.checkTenantRecoveryDelayNotConfigured(checkItemHolder,
                standby.getTenantName(), standbyCluster.getObVersion(), standby.getObTenantId(), standbyOperator)) {
            result.setValid(false);
            return result;
        }

        // A failure to read the sync delay is not fatal by itself. It becomes an empty Optional,
        // and checkTenantDelayTimeLess then decides, against the configured standby delay
        // threshold, whether an unknown delay fails the pair.
        Optional<Long> syncDelayTime;
        try {
            syncDelayTime = mcTenantOperationHelper.getStandbyTenantSyncDelayTime(primary.getTenantName(),
                    standby.getTenantName(), primaryOperator, standbyOperator);
        } catch (Exception ex) {
            log.warn("Failed to get sync delay for standby tenant {}, error: {}", standby.getTenantName(),
                    ex.getMessage());
            syncDelayTime = Optional.empty();
        }
        if (!ObTenantOperationChecker.checkTenantDelayTimeLess(checkItemHolder, standby.getTenantName(),
                syncDelayTime, propertyManager.getStandbyTenantDelayThreshold())) {
            result.setValid(false);
            return result;
        }

        ObTenant primaryObTenant = preData.obTenantMap.get(McTenantKey.keyOf(primary));
        if (primaryObTenant == null) {
            primaryObTenant = primaryOperator.getTenant(primary.getTenantName());
        }
        ObTenant standbyObTenant = preData.obTenantMap.get(McTenantKey.keyOf(standby));
        if (standbyObTenant == null) {
            standbyObTenant = standbyOperator.getTenant(standby.getTenantName());
        }
        ObTenantOperationChecker.checkTenantSwitchoverStatusEquals(checkItemHolder, primaryObTenant,
                TenantSwitchoverStatus.NORMAL);
        ObTenantOperationChecker.checkTenantSwitchoverStatusEquals(checkItemHolder, standbyObTenant,
                TenantSwitchoverStatus.NORMAL);
        // The primary's protection mode and level go onto the pair result and the standby's onto
        // its item; they are set even when earlier checks in this block failed.
        result.setProtectionMode(primaryObTenant.getProtectionMode());
        result.setProtectionLevel(primaryObTenant.getProtectionLevel());
        checkItemHolder.setProtectionMode(standbyObTenant.getProtectionMode());
        checkItemHolder.setProtectionLevel(standbyObTenant.getProtectionLevel());

        mcTenantOperationHelper.validateStandaloneClusterRequiredOption(primaryEntity.getObCluster(),
                ObLicenseOption.PRIMARY_STANDBY);
        mcTenantOperationHelper.validateStandaloneClusterRequiredOption(standbyCluster,
                ObLicenseOption.PRIMARY_STANDBY);

        ObTenantOperationChecker.checkTenantTypeEquals(checkItemHolder, primaryObTenant, TenantType.USER);
        ObTenantOperationChecker.checkTenantTypeEquals(checkItemHolder, standbyObTenant, TenantType.USER);

        // Only the primary is checked for an unlimited recover-until setting.
        ObTenantOperationChecker.checkTenantRecoverUntilUnlimited(checkItemHolder, primaryObTenant);

        ObTenantOperationChecker.checkTenantLsHasLeader(checkItemHolder, primaryOperator, primaryEntity);
        ObTenantOperationChecker.checkTenantLsHasLeader(checkItemHolder, standbyOperator, standbyEntity);

        ObTenantOperationChecker.checkTenantNotLock(checkItemHolder, primaryObTenant);
        ObTenantOperationChecker.checkTenantNotLock(checkItemHolder, standbyObTenant);

        // Uses the preloaded server list when present, otherwise lists the servers live; both
        // paths apply the same ACTIVE filter.
        List<ObServer> standbyServers = preData.clusterServersMap.get(standby.getClusterName());
        if (standbyServers == null) {
            checkClusterObServerStatus(checkItemHolder, standbyCluster);
        } else {
            checkClusterObServerStatusWithServers(checkItemHolder, standbyCluster, standbyServers);
        }
        // The version comparison takes the primary cluster from the primary entity rather than
        // from the preload.
        checkSameClusterVersion(checkItemHolder, primaryEntity.getObCluster(), standbyCluster);
        checkServiceName(checkItemHolder, primary, standby, primaryEntity.getObCluster(), standbyCluster);

        boolean after420 = ObSdkUtils.versionAfter(primaryEntity.getObCluster().getObVersion(), "4.2.0.0");
        if (after420) {
            // check for 4.2 and later
            ObTenantOperationChecker.checkTenantTransformStatusNormal(checkItemHolder, standbyEntity, standbyOperator);
        }
        // Standbys that receive logs through log backup need a reachable backup path; other
        // transport modes get the SSL auth check instead.
        if (LogTransportMode.LOG_BACKUP.equals(standby.getLogTransportMode())) {
            checkForLogBackupMode(checkItemHolder, param, primary, standby, standbyOperator);
        } else {
            ObTenantOperationChecker.checkSSLAuth(checkItemHolder, primaryEntity, standbyEntity);
        }
        // OB's own verification runs last, and only while the item is still valid, so a pair that
        // has already failed makes no call to OB.
        if (checkItemHolder.isValid() && after420) {
            // let OB verify the switchover to standby itself
            doObSwitchoverVerify(checkItemHolder, primary);
        }
        // The pair result takes the holder's flag, replacing the true set by
        // initSwitchoverPreCheckResult.
        result.setValid(checkItemHolder.isValid());
        return result;
    }

    /**
     * Applies the same filter as checkClusterObServerStatus to a server list taken from the
     * preload, without listing the servers again.
     */
    private void checkClusterObServerStatusWithServers(ObTenantPreCheckResult checkItemHolder, ObClusterEntity cluster,
            List<ObServer> servers) {
        List<String> serverIps = servers.stream()
                .filter(s -> !"ACTIVE".equals(s.getStatus()))
                .map(ObServer::getSvrIp)
                .collect(Collectors.toList());
        if (CollectionUtils.isNotEmpty(serverIps)) {
            ObTenantOperationChecker.addInvalidPreCheckResult(checkItemHolder,
                    OB_CLUSTER_EXISTS_OB_SERVER_NOT_ACTIVE, cluster.getName(), serverIps);
        }
    }

}
