/*
 * Supplies tenant helpers for multi-cluster HA. These check whether a tenant's log streams are
 * complete, list resource pools, compute standby sync delay, and build the context for a
 * switchover task. They also walk a standby tree below a given tenant and batch-update service
 * names or statuses. For standalone clusters they enforce license options. Both batch updaters
 * resolve one operation manager per distinct OCP cluster id before looping, then apply each key in
 * list order. The switchover context stores tenant keys as JSON strings, so task steps that read
 * it must parse the same McTenantKey form.
 */
package com.veldevel.ocp.ha.mc.operation.helper;

import com.veldevel.ocp.common.json.JsonUtils;
import com.veldevel.ocp.core.constant.ob.cluster.ClusterMode;
import com.veldevel.ocp.core.constant.ob.cluster.ObLicenseOption;
import com.veldevel.ocp.core.constant.ob.tenant.ServiceNameStatus;
import com.veldevel.ocp.core.constant.ob.tenant.TenantStatus;
import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.core.mc.OcpClusterManager;
import com.veldevel.ocp.core.mc.operation.McObTenantOperationManager;
import com.veldevel.ocp.core.mc.operation.ObTenantOperationManager;
import com.veldevel.ocp.core.mc.operation.OcpMultiClusterOperationManagers;
import com.veldevel.ocp.core.mc.operation.model.McObTenant;
import com.veldevel.ocp.core.mc.operation.model.McTenantKey;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObClusterEntity;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObLicenseInfoEntity;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObTenantEntity;
import com.veldevel.ocp.core.metadb.repo.ob.repository.ObLicenseRepository;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;
import com.veldevel.ocp.core.util.ExceptionUtils;
import com.veldevel.ocp.ha.mc.McObClusterOperatorFactory;
import com.veldevel.ocp.ha.mc.McObTenantAccessorFactory;
import com.veldevel.ocp.ha.mc.McTenantOperationHelper;
import com.veldevel.ocp.obops.tenant.TenantDaoManager;
import com.veldevel.ocp.obops.tenant.model.ResourcePool;
import com.veldevel.ocp.obops.tenant.model.UnitConfig;
import com.veldevel.ocp.obops.tenant.param.SwitchoverObTenantParam;
import com.veldevel.ocp.obsdk.accessor.StandbyAccessor;
import com.veldevel.ocp.obsdk.accessor.standby.model.LogTransportMode;
import com.veldevel.ocp.obsdk.accessor.standby.model.ObLogStream;
import com.veldevel.ocp.obsdk.operator.ResourceOperator;
import com.veldevel.ocp.obsdk.operator.TenantOperator;
import com.veldevel.ocp.obsdk.operator.resource.model.ObResourcePool;
import com.veldevel.ocp.obsdk.operator.tenant.model.ObTenant;
import com.veldevel.ocp.obsdk.util.StandbySyncDelayCalculator;

import jakarta.annotation.Resource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.compress.utils.Lists;

@Slf4j
public class McTenantOperationHelperImpl implements McTenantOperationHelper {

    @Resource
    private McObClusterOperatorFactory mcObClusterOperatorFactory;

    @Resource
    private McObTenantAccessorFactory mcObTenantAccessorFactory;

    @Resource
    private TenantDaoManager tenantDaoManager;

    @Resource
    private OcpClusterManager ocpClusterManager;

    @Resource
    private ObLicenseRepository obLicenseRepository;

    @Override
    public Boolean isTenantLogComplete(McObTenant tenant) {
        TenantOperator tenantOperator = mcObClusterOperatorFactory.createObOperator(tenant.getClusterName()).tenant();

        // Any nonzero value from getLsMaxBeginLsnTime marks the tenant incomplete at once, without
        // querying log streams; unboxing in the comparison below requires a non-null result.
        Long maxSyncLsn = tenantOperator.getLsMaxBeginLsnTime(tenant.getObTenantId());

        if (maxSyncLsn != 0) {
            return false;
        }
        // The accessor is addressed by cluster and tenant name, while the operator above uses the
        // OB tenant id.
        StandbyAccessor accessor = mcObTenantAccessorFactory.createObAccessor(tenant.getClusterName(),
                tenant.getTenantName()).standby();

        List<ObLogStream> currentLogStreams = accessor.getTenantLogStream();
        List<ObLogStream> historyLogStreams = accessor.getTenantLogStreamHistory();
        Set<Long> currentLsIds = currentLogStreams.stream().map(ObLogStream::getLsId).collect(Collectors.toSet());
        Set<Long> historyLsIds = historyLogStreams.stream().map(ObLogStream::getLsId).collect(Collectors.toSet());
        // Complete only when the current and historical log-stream id sets match. For example,
        // current {1, 1001} against history {1, 1001, 1002} gives false because stream 1002 is
        // gone; duplicate ids collapse in the sets.
        return currentLsIds.size() == historyLsIds.size() && currentLsIds.containsAll(historyLsIds);
    }

    @Override
    public List<ResourcePool> listResourcePoolList(McObTenant tenant) {
        ResourceOperator resourceOperator =
                mcObClusterOperatorFactory.createObOperator(tenant.getClusterName()).resource();

        List<ObResourcePool> obResourcePools = resourceOperator.listResourcePool(tenant.getObTenantId());

        // Each OB pool maps to the model with its unit config converted; the order follows the
        // operator's list.
        return obResourcePools.stream()
                .map(r -> new ResourcePool(r.getResourcePoolId(), r.getName(), r.getUnitCount(),
                        UnitConfig.fromObUnitConfig(r.getObUnitConfig()), r.getZoneList()))
                .collect(Collectors.toList());
    }

    @Override
    public Optional<Long> getStandbyTenantSyncDelayTime(String primaryTenantName, String standbyTenantName,
            TenantOperator primaryOperator, TenantOperator standbyOperator) {
        try {
            log.debug("Calculate standby tenant {} sync delay time", standbyTenantName);
            // The primary's role is read first because the calculator needs it alongside both
            // operators.
            ObTenant primary = primaryOperator.getTenant(primaryTenantName);
            long delayTime = StandbySyncDelayCalculator.calculateByTenantName(
                    primaryTenantName,
                    standbyTenantName,
                    primaryOperator,
                    standbyOperator,
                    primary.getTenantRole());
            return Optional.of(delayTime);
        } catch (Exception ex) {
            // querying ob may fail, return empty instead of throwing
            log.warn("Can not get messages from ob, calculate standby tenant {} sync delay time failed, "
                    + "will return null.", standbyTenantName);
            return Optional.empty();
        }
    }

    @Override
    public Context buildSwitchoverContext(Long tenantId, SwitchoverObTenantParam param,
            LogTransportMode logTransportMode) {
        ObTenantEntity primary = tenantDaoManager.nullSafeGetTenant(tenantId);
        McTenantKey standbyKey = new McTenantKey(param.getStandbyOcpClusterId(), param.getStandbyTenantId());

        Context context = new Context();
        // The same id goes under both TENANT_ID and PRIMARY_TENANT_ID, and the standby key is
        // serialized to JSON under two keys for separate steps.
        context.put(ContextKey.TENANT_ID, tenantId);
        // primary tenant id
        context.put(ContextKey.PRIMARY_TENANT_ID, tenantId);
        context.put(ContextKey.STANDBY_TENANT_MC_TENANT_KEY, JsonUtils.toJsonString(standbyKey));
        context.put(ContextKey.CLUSTER_ID, primary.getClusterId());

        // reset standby tenant for switch primary
        context.put(ContextKey.RESET_LOG_RESTORE_SOURCE_MC_TENANT_KEY, JsonUtils.toJsonString(standbyKey));

        // reset primary tenant and others for mc ha standby re-build
        List<McTenantKey> tenantKeyList = Lists.newArrayList();
        Map<String, McTenantKey> tenantId2RestoreTarget = new HashMap<>();
        Long currentOcpClusterId = ocpClusterManager.getCurrentOcpClusterId();
        // The primary's key pairs the current OCP cluster id with the primary entity's id, so the
        // primary is taken to live in this cluster.
        McTenantKey primaryKey = new McTenantKey(currentOcpClusterId, primary.getId());
        tenantKeyList.add(primaryKey);
        // The restore-target map, keyed by the primary key's formatted string, points the primary
        // at the standby as its new restore source; the key list holds only the primary.
        tenantId2RestoreTarget.put(primaryKey.format(), standbyKey);
        context.putList(ContextKey.MC_TENANT_KEY_IDS,
                tenantKeyList.stream().map(JsonUtils::toJsonString).collect(Collectors.toList()));
        context.put(ContextKey.MC_TENANT_KEY_RESTORE_TARGET_MAP_JSON, JsonUtils.toJsonString(tenantId2RestoreTarget));

        // The mode is stored by enum name and must be read back with the same enum.
        context.put(ContextKey.LOG_TRANSPORT_MODE, logTransportMode.name());

        return context;
    }

    public List<McObTenant> findSubtreeTenants(McObTenant root, List<McObTenant> tree) {
        // Groups every tenant by the key of its primary; tenants with no primary go under
        // EMPTY_KEY and are never reached as children. The root is emitted even if it is absent
        // from the tree list.
        Map<McTenantKey, List<McObTenant>> primaryMap =
                tree.stream().collect(Collectors.groupingBy(
                        t -> t.getPrimaryTenantId() == null ? McTenantKey.EMPTY_KEY : McTenantKey.primaryKeyOf(t)));
        List<McObTenant> result = new ArrayList<>();
        List<McObTenant> stack = new ArrayList<>();
        stack.add(root);
        while (!stack.isEmpty()) {
            // Removing from the front makes the list a queue, so the result is breadth-first. For
            // example, root A with standbys B and C, and B with standby D, gives A, B, C, D.
            McObTenant primary = stack.remove(0);
            result.add(primary);
            // Children are found by matching this tenant's own key against the primary keys used
            // for grouping.
            List<McObTenant> standbyTenants = primaryMap.get(McTenantKey.keyOf(primary));
            if (CollectionUtils.isNotEmpty(standbyTenants)) {
                stack.addAll(standbyTenants);
            }
        }
        return result;
    }

    /**
     * Use the method carefully and try to use context tree.
     *
     * @param root
     * @return subtree of root node
     */
    @Override
    public List<McObTenant> findSubtreeTenants(McObTenant root) {
        McObTenantOperationManager mcObTenantOperationManager =
                OcpMultiClusterOperationManagers.getLeaderMcObTenantOperationManager();
        // The whole standby relation is fetched from the leader and then pruned to the root's
        // subtree in memory.
        List<McObTenant> tree =
                mcObTenantOperationManager.listAllTenantsInSameStandbyRelation(root.getClusterName(),
                        root.getTenantId());
        return findSubtreeTenants(root, tree);
    }

    @Override
    public void batchUpdateTenantServiceName(List<McTenantKey> mcTenantKeyList, String serviceName,
            ServiceNameStatus serviceNameStatus) {
        McObTenantOperationManager mcObTenantOperationManager =
                OcpMultiClusterOperationManagers.getLeaderMcObTenantOperationManager();
        Map<Long, ObTenantOperationManager> tenantOperationManagerMap = new HashMap<>();
        // Builds one manager per distinct cluster id so that keys sharing a cluster reuse it.
        mcTenantKeyList.stream().map(McTenantKey::getOcpClusterId).distinct()
                .forEach(id -> tenantOperationManagerMap.put(
                        id, OcpMultiClusterOperationManagers.getObTenantOperationManager(id)));
        for (McTenantKey mcTenantKey : mcTenantKeyList) {
            log.info("Update tenant {} service name to {}, service name status to {}", mcTenantKey, serviceName,
                    serviceNameStatus);
            ObTenantOperationManager tenantOperationManager = tenantOperationManagerMap.get(
                    mcTenantKey.getOcpClusterId());
            // Each key is written twice, first in its own cluster's manager and then in the
            // leader's multi-cluster record. An exception stops the loop with the earlier keys
            // already updated.
            tenantOperationManager.updateServiceName(mcTenantKey.getTenantId(), serviceName, serviceNameStatus);
            mcObTenantOperationManager.updateServiceName(
                    mcTenantKey.getOcpClusterId(), mcTenantKey.getTenantId(), serviceName, serviceNameStatus);
            log.info("Success Update tenant {} service name to {}, service name status to {}", mcTenantKey,
                    serviceName, serviceNameStatus);
        }
    }

    @Override
    public void batchUpdateTenantStatus(List<McTenantKey> mcTenantKeyList, TenantStatus status) {
        Map<Long, ObTenantOperationManager> tenantOperationManagerMap = new HashMap<>();
        mcTenantKeyList.stream().map(McTenantKey::getOcpClusterId).distinct()
                .forEach(id -> tenantOperationManagerMap.put(
                        id, OcpMultiClusterOperationManagers.getObTenantOperationManager(id)));
        for (McTenantKey mcTenantKey : mcTenantKeyList) {
            log.info("Update tenant {} status to {}", mcTenantKey, status);
            ObTenantOperationManager tenantOperationManager = tenantOperationManagerMap.get(
                    mcTenantKey.getOcpClusterId());
            // Status is written only through the per-cluster manager; unlike the service name, no
            // leader record is updated.
            tenantOperationManager.updateTenantStatus(mcTenantKey.getTenantId(), status);
            log.info("Update tenant {} status to {} success", mcTenantKey, status);
        }
    }

    @Override
    public void validateStandaloneClusterRequiredOption(ObClusterEntity obCluster, ObLicenseOption obLicenseOption) {
        // Only standalone clusters are subject to license option checks.
        if (!ClusterMode.STANDALONE.equals(obCluster.getClusterMode())) {
            // skip validation for non standalone cluster
            return;
        }

        List<ObLicenseInfoEntity> licenseList =
                obLicenseRepository.findAllByClusterIdIn(Collections.singleton(obCluster.getId()));
        if (CollectionUtils.isEmpty(licenseList)) {
            // skip for un-bundled cluster
            return;
        }
        // Check with latest license
        ObLicenseInfoEntity obLicenseInfoEntity = licenseList.stream()
                .max(Comparator.comparing(ObLicenseInfoEntity::getImportTime))
                .orElse(null);
        if (obLicenseInfoEntity == null) {
            // skip for un-bundled cluster
            return;
        }
        // Only a Commercial license is enforced, and it must list the requested option; any other
        // license type passes.
        if ("Commercial".equals(obLicenseInfoEntity.getLicenseType())) {
            List<ObLicenseOption> options = obLicenseInfoEntity.getOptions();
            ExceptionUtils.require(CollectionUtils.isNotEmpty(options) && options.contains(obLicenseOption),
                    ErrorCodes.OB_STANDALONE_CLUSTER_FEATURE_UNSUPPORTED,
                    obCluster.getId(), obLicenseOption);
        }
    }
}
