/*
 * Runs primary/standby tenant operations across OCP clusters: rebuild and create prechecks,
 * standby creation, switchover, service names, log restore source, recovery delay, protection mode
 * and log transport pause or resume, plus read-only views of standby relations. Most methods find
 * tenants by OCP cluster id and tenant id through a multi-cluster tenant operation manager,
 * validate role, status and OB version, and then either call OB operators and accessors directly
 * or build a task template with a Context and submit it through the task instance manager.
 * Permission checks run only when the target tenant belongs to the current OCP cluster. Several
 * writes first mark tenants OPERATING in the meta store inside a transaction, then append a status
 * task at the end of the submitted flow.
 */
package com.veldevel.ocp.ha.mc.operation;

import com.veldevel.backup.core.enums.BackupStorageType;
import com.veldevel.backup.core.obsdk.model.ObLogBackupTask;
import com.veldevel.ocp.backup.enums.LogStorageMode;
import com.veldevel.ocp.common.json.JsonUtils;
import com.veldevel.ocp.common.lang.function.Safety;
import com.veldevel.ocp.common.time.TimeUtils;
import com.veldevel.ocp.common.util.StringUtils;
import com.veldevel.ocp.core.common.CommonCheckResult;
import com.veldevel.ocp.core.common.OcpClusterView;
import com.veldevel.ocp.core.constant.ob.cluster.ObClusterStatus;
import com.veldevel.ocp.core.constant.ob.cluster.ObLicenseOption;
import com.veldevel.ocp.core.constant.ob.tenant.ServiceNameStatus;
import com.veldevel.ocp.core.constant.ob.tenant.TenantRestoreStatus;
import com.veldevel.ocp.core.constant.ob.tenant.TenantStatus;
import com.veldevel.ocp.core.exception.OcpException;
import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.core.i18n.I18nService;
import com.veldevel.ocp.core.mc.OcpClusterManager;
import com.veldevel.ocp.core.mc.management.model.OcpCluster;
import com.veldevel.ocp.core.mc.operation.IamOperationManager;
import com.veldevel.ocp.core.mc.operation.McObClusterOperationManager;
import com.veldevel.ocp.core.mc.operation.McObTenantOperationManager;
import com.veldevel.ocp.core.mc.operation.ObClusterOperationManager;
import com.veldevel.ocp.core.mc.operation.ObTenantOperationManager;
import com.veldevel.ocp.core.mc.operation.OcpMultiClusterOperationManagers;
import com.veldevel.ocp.core.mc.operation.model.McObCluster;
import com.veldevel.ocp.core.mc.operation.model.McObTenant;
import com.veldevel.ocp.core.mc.operation.model.McTenantKey;
import com.veldevel.ocp.core.metadb.repo.credential.CredentialEntity;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObClusterEntity;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObTenantEntity;
import com.veldevel.ocp.core.model.credential.Credential;
import com.veldevel.ocp.core.property.PropertyManager;
import com.veldevel.ocp.core.security.util.ResourceFilterHelper;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;
import com.veldevel.ocp.core.task.engine.manager.TaskInstanceManager;
import com.veldevel.ocp.core.task.engine.model.TaskInstance;
import com.veldevel.ocp.core.task.runtime.TemplateBuilder;
import com.veldevel.ocp.core.util.ExceptionUtils;
import com.veldevel.ocp.ha.mc.McBackupStorageChecker;
import com.veldevel.ocp.ha.mc.McObClusterOperatorFactory;
import com.veldevel.ocp.ha.mc.McObTenantAccessorFactory;
import com.veldevel.ocp.ha.mc.McObTenantStandbyService;
import com.veldevel.ocp.ha.mc.McStandbyRecoveryDelayHelper;
import com.veldevel.ocp.ha.mc.McStandbyTenantOperator;
import com.veldevel.ocp.ha.mc.McTenantBackupHelper;
import com.veldevel.ocp.ha.mc.McTenantOperationHelper;
import com.veldevel.ocp.ha.mc.operation.helper.McObTenantOperationChecker;
import com.veldevel.ocp.ha.mc.util.McTenantValidateUtils;
import com.veldevel.ocp.obops.cluster.ClusterDaoManager;
import com.veldevel.ocp.obops.cluster.helper.ClusterOperationUtils;
import com.veldevel.ocp.obops.cluster.helper.ClusterValidateUtils;
import com.veldevel.ocp.obops.helper.ServiceNameChecker;
import com.veldevel.ocp.obops.parameter.TenantParameterService;
import com.veldevel.ocp.obops.tenant.TenantDaoManager;
import com.veldevel.ocp.obops.tenant.TenantOperatorHelper;
import com.veldevel.ocp.obops.tenant.TenantStandbyService;
import com.veldevel.ocp.obops.tenant.constants.StandbyROUserStatus;
import com.veldevel.ocp.obops.tenant.event.CreateStandbyTenantEvent;
import com.veldevel.ocp.obops.tenant.model.BackupConfig;
import com.veldevel.ocp.obops.tenant.model.BackupStorageInfo;
import com.veldevel.ocp.obops.tenant.model.BasicTenant;
import com.veldevel.ocp.obops.tenant.model.CheckPrimaryTenantResult;
import com.veldevel.ocp.obops.tenant.model.LogBackupInfo;
import com.veldevel.ocp.obops.tenant.model.ModifyTenantLogSourcePreCheckResult;
import com.veldevel.ocp.obops.tenant.model.ObTenantPreCheckResult;
import com.veldevel.ocp.obops.tenant.model.SwitchoverPreCheckResult;
import com.veldevel.ocp.obops.tenant.model.TenantInfo;
import com.veldevel.ocp.obops.tenant.param.BackupConfigParam;
import com.veldevel.ocp.obops.tenant.param.BatchSwitchoverTenantParam;
import com.veldevel.ocp.obops.tenant.param.CheckPrimaryTenantInfoParam;
import com.veldevel.ocp.obops.tenant.param.CreateStandbyTenantParam;
import com.veldevel.ocp.obops.tenant.param.CreateTenantParam;
import com.veldevel.ocp.obops.tenant.param.CreateTenantServiceNameParam;
import com.veldevel.ocp.obops.tenant.param.ModifyProtectionModeParam;
import com.veldevel.ocp.obops.tenant.param.ModifyStandbyRecoveryDelayParam;
import com.veldevel.ocp.obops.tenant.param.ModifyTenantLogRestoreSourceParam;
import com.veldevel.ocp.obops.tenant.param.ModifyTenantServiceNameParam;
import com.veldevel.ocp.obops.tenant.param.StartLogTransportParam;
import com.veldevel.ocp.obops.tenant.param.SuspendLogTransportParam;
import com.veldevel.ocp.obops.tenant.param.SwitchoverObTenantParam;
import com.veldevel.ocp.obops.tenant.param.TestBackupStorageConfigResult;
import com.veldevel.ocp.obops.tenant.param.TestBackupStorageParam;
import com.veldevel.ocp.obops.tenant.param.TestLogBackupStorageParam;
import com.veldevel.ocp.obops.tenant.util.StandbyRecoveryDelayUtils;
import com.veldevel.ocp.obops.tenant.util.TenantValidateUtils;
import com.veldevel.ocp.obsdk.accessor.ObAccessor;
import com.veldevel.ocp.obsdk.accessor.standby.model.LogTransportMode;
import com.veldevel.ocp.obsdk.accessor.standby.model.ObLogRestoreSource;
import com.veldevel.ocp.obsdk.accessor.standby.model.ObLsLogRestoreStatus;
import com.veldevel.ocp.obsdk.accessor.user.model.ObUser;
import com.veldevel.ocp.obsdk.operator.TenantOperator;
import com.veldevel.ocp.obsdk.operator.tenant.model.ObTenant;
import com.veldevel.ocp.obsdk.operator.tenant.model.TenantProtectionMode;
import com.veldevel.ocp.obsdk.operator.tenant.model.TenantRole;
import com.veldevel.ocp.obsdk.operator.tenant.model.TenantType;
import com.veldevel.ocp.obsdk.util.ObSdkUtils;
import com.veldevel.ocp.service.common.DistributedLock;
import com.veldevel.ocp.service.credential.CredentialService;
import com.veldevel.ocp.service.credential.param.SearchCredentialParam;
import com.veldevel.ocp.service.helper.JvmEnvServiceHelper;
import com.veldevel.ocp.service.task.business.StartNode;
import com.veldevel.ocp.service.task.business.WaitNode;
import com.veldevel.ocp.service.task.business.mc.operation.ob.McCreateStandbyTenantUserTask;
import com.veldevel.ocp.service.task.business.mc.operation.ob.McCreateTenantServiceNameTask;
import com.veldevel.ocp.service.task.business.mc.operation.ob.McDeleteTenantServiceNameTask;
import com.veldevel.ocp.service.task.business.mc.operation.ob.McModifyStandbyRecoveryDelayTask;
import com.veldevel.ocp.service.task.business.mc.operation.ob.McModifyTenantProtectionModeTask;
import com.veldevel.ocp.service.task.business.mc.operation.ob.McModifyTenantSyncDestTask;
import com.veldevel.ocp.service.task.business.mc.operation.ob.McPrepareAlterTenantTask;
import com.veldevel.ocp.service.task.business.mc.operation.ob.McUpdateTenantStatusTask;
import com.veldevel.ocp.service.task.business.mc.operation.ob.McWaitRelationTenantsAccessibleTask;
import com.veldevel.ocp.service.task.business.tenant.CheckPrimaryTenantLogBackupTask;
import com.veldevel.ocp.service.task.business.tenant.PrepareOperateTenantTask;
import com.veldevel.ocp.service.task.business.tenant.UpdateTenantStatusTask;

import jakarta.annotation.Resource;

import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.compress.utils.Lists;
import org.apache.commons.lang3.ObjectUtils;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.transaction.annotation.Transactional;

/**
 * Holds no mutable state of its own beyond injected collaborators. Switchover is serialized per
 * primary tenant, and service-name changes are serialized globally, through the DistributedLock
 * annotations on those methods.
 */
@Slf4j
public class McObTenantStandbyServiceImpl implements McObTenantStandbyService {

    /**
     * Builds OB cluster operators by cluster name, or by name plus OB cluster id, and is the
     * source of the live tenant reads used here.
     */
    @Resource
    private McObClusterOperatorFactory mcObClusterOperatorFactory;

    /**
     * Reads primary backup storage snapshots, log backup configs and recoverable times; used when
     * creating standbys, testing storage and resolving log restore sources.
     */
    @Resource
    private McTenantBackupHelper mcTenantBackupHelper;

    @Resource
    private TenantOperatorHelper tenantOperatorHelper;

    @Resource
    private TenantStandbyService tenantStandbyService;

    @Resource
    private ClusterDaoManager clusterDaoManager;

    @Resource
    private TenantDaoManager tenantDaoManager;

    /**
     * Produces the switchover precheck results that both the public precheck methods and the
     * private guard before submission rely on.
     */
    @Resource
    private McObTenantOperationChecker mcObTenantOperationChecker;

    @Resource
    private McStandbyRecoveryDelayHelper mcStandbyRecoveryDelayHelper;

    @Resource
    private ApplicationEventPublisher applicationEventPublisher;

    @Resource
    private McTenantOperationHelper mcTenantOperationHelper;

    @Resource
    private OcpClusterManager ocpClusterManager;

    @Resource
    private McBackupStorageChecker mcBackupStorageChecker;

    @Resource
    private ServiceNameChecker serviceNameChecker;

    @Resource
    private TaskInstanceManager taskInstanceManager;

    @Resource
    private TenantParameterService tenantParameterService;

    @Resource
    private I18nService i18nService;

    /**
     * Enforces TENANT:READ or TENANT:UPDATE on tenant ids; in this class it is applied only to
     * tenants of the current OCP cluster.
     */
    @Resource
    private ResourceFilterHelper resourceFilterHelper;

    @Resource
    private McObTenantAccessorFactory mcObTenantAccessorFactory;

    @Resource
    private CredentialService credentialService;

    /**
     * Supplies the sync delay threshold and the write-standby-log timeout and health-check
     * settings used by the protection mode precheck.
     */
    @Resource
    private PropertyManager propertyManager;

    @Override
    public McTenantKey checkRebuildStandbyTenantPreconditions(Long standbyOcpClusterId, Long standbyTenantId) {
        McObTenantOperationManager tenantOperationManager =
                OcpMultiClusterOperationManagers.getLeaderMcObTenantOperationManager();

        // check standby tenant and its primary info
        McObTenant standby = tenantOperationManager.getMcObTenant(standbyOcpClusterId, standbyTenantId);
        // A missing standby and a non-STANDBY role both report the primary-not-found error with
        // the standby id, so callers cannot tell these cases apart by code.
        ExceptionUtils.require(standby != null && TenantRole.STANDBY.equals(standby.getRole()),
                ErrorCodes.OB_STANDBY_TENANT_PRIMARY_TENANT_NOT_FOUND, standbyTenantId);
        ExceptionUtils.require(standby.getPrimaryTenantId() != null && standby.getPrimaryTenantOcpClusterId() != null,
                ErrorCodes.OB_STANDBY_TENANT_PRIMARY_TENANT_NOT_FOUND, standbyTenantId);

        // check primary tenant existence
        ObTenantEntity standbyEntity =
                OcpMultiClusterOperationManagers.getObTenantOperationManager(standbyOcpClusterId)
                        .getObTenant(standbyTenantId);
        // The primary is located through the ids stored on the standby; both ids were required
        // non-null just above.
        McObTenant primary = tenantOperationManager.getMcObTenant(
                standby.getPrimaryTenantOcpClusterId(), standby.getPrimaryTenantId());
        ExceptionUtils.require(primary != null, ErrorCodes.OB_STANDBY_TENANT_PRIMARY_TENANT_NOT_FOUND, standbyTenantId);
        // Read from the primary's own OCP cluster so its status is the one that cluster records.
        ObTenantEntity primaryEntity = OcpMultiClusterOperationManagers
                .getObTenantOperationManager(primary.getOcpClusterId())
                .getObTenant(primary.getTenantId());

        // check status
        ExceptionUtils.require(TenantStatus.NORMAL.equals(standbyEntity.getStatus()),
                ErrorCodes.OB_TENANT_STATUS_NOT_NORMAL, standby.getTenantName());
        // Any status other than NORMAL on either side, such as an operation already in progress,
        // blocks the rebuild.
        ExceptionUtils.require(TenantStatus.NORMAL.equals(primaryEntity.getStatus()),
                ErrorCodes.OB_TENANT_STATUS_NOT_NORMAL, primary.getTenantName());

        // check that the standby tenant has no standby
        ExceptionUtils.require(
                CollectionUtils.isEmpty(
                        tenantOperationManager.listMcObTenantByPrimaryTenant(standbyOcpClusterId, standbyTenantId)),
                ErrorCodes.OB_TENANT_STILL_HAVE_STANDBY_TENANT, standby.getTenantName());
        // The key carries the primary's OCP cluster id and tenant id, ready for the rebuild flow
        // to target it.
        return new McTenantKey(primary.getOcpClusterId(), primary.getTenantId());
    }

    @Override
    public McTenantKey checkRebuildStandbyTenantPreconditions(Long standbyTenantId) {
        // Treats the standby as belonging to the current OCP cluster.
        return checkRebuildStandbyTenantPreconditions(ocpClusterManager.getCurrentOcpClusterId(), standbyTenantId);
    }

    @Override
    public McTenantKey checkRebuildStandbyTenantCreationPreconditions(Long standbyClusterId, Long standbyTenantId) {
        Long currentOcpClusterId = ocpClusterManager.getCurrentOcpClusterId();
        McObTenantOperationManager tenantOperationManager =
                OcpMultiClusterOperationManagers.getLeaderMcObTenantOperationManager();

        // check standby tenant and its primary info
        McObTenant standby = tenantOperationManager.getMcObTenant(currentOcpClusterId, standbyTenantId);
        ExceptionUtils.require(standby != null && TenantRole.STANDBY.equals(standby.getRole()),
                ErrorCodes.OB_STANDBY_TENANT_ROLE_INVALID, standbyTenantId);
        // Compares the given standbyClusterId with the cluster id recorded on the standby's
        // entity; a mismatch is reported as an illegal standbyClusterId argument.
        ExceptionUtils.require(
                Objects.equals(standbyClusterId,
                        OcpMultiClusterOperationManagers.getObTenantOperationManager(currentOcpClusterId)
                                .getObTenant(standbyTenantId)
                                .getClusterId()),
                ErrorCodes.COMMON_ILLEGAL_ARGUMENT, "standbyClusterId");
        ExceptionUtils.require(standby.getPrimaryTenantId() != null && standby.getPrimaryTenantOcpClusterId() != null,
                ErrorCodes.OB_STANDBY_TENANT_PRIMARY_TENANT_NOT_FOUND, standbyTenantId);

        // check primary tenant existence
        McObTenant primary = tenantOperationManager.getMcObTenant(standby.getPrimaryTenantOcpClusterId(),
                standby.getPrimaryTenantId());
        // Only presence is checked here; the primary's status is read from its own OCP cluster
        // below.
        ExceptionUtils.require(primary != null, ErrorCodes.OB_STANDBY_TENANT_PRIMARY_TENANT_NOT_FOUND, standbyTenantId);
        ObTenantEntity standbyEntity = OcpMultiClusterOperationManagers.getObTenantOperationManager(currentOcpClusterId)
                .getObTenant(standbyTenantId);
        ObTenantEntity primaryEntity =
                OcpMultiClusterOperationManagers.getObTenantOperationManager(primary.getOcpClusterId())
                        .getObTenant(primary.getTenantId());

        // check status
        ExceptionUtils.require(TenantStatus.NORMAL.equals(standbyEntity.getStatus()),
                ErrorCodes.OB_TENANT_STATUS_NOT_NORMAL, standby.getTenantName());
        // Both tenants must be NORMAL before the no-child, permission and version checks run, so a
        // busy tenant fails first.
        ExceptionUtils.require(TenantStatus.NORMAL.equals(primaryEntity.getStatus()),
                ErrorCodes.OB_TENANT_STATUS_NOT_NORMAL, primary.getTenantName());

        // check that the standby tenant has no standby
        ExceptionUtils.require(
                CollectionUtils.isEmpty(
                        tenantOperationManager.listMcObTenantByPrimaryTenant(currentOcpClusterId, standbyTenantId)),
                ErrorCodes.OB_TENANT_STILL_HAVE_STANDBY_TENANT, standby.getTenantName());

        // check resource permission
        resourceFilterHelper.validateResourcesAccessible("TENANT:UPDATE", Collections.singletonList(standbyTenantId),
                id -> id);

        // only support ob version after 4.2.0.0
        ClusterValidateUtils.validateClusterVersionAfter(standbyEntity.getObCluster(), "4.2.0.0");
        // The permission check precedes both version checks, so an inaccessible tenant fails with
        // a permission error even on an old cluster.
        ClusterValidateUtils.validateClusterVersionAfter(primaryEntity.getObCluster(), "4.2.0.0");

        return new McTenantKey(primary.getOcpClusterId(), primary.getTenantId());
    }

    @Override
    public CheckPrimaryTenantResult checkPrimaryTenantInfo(Long clusterId, CheckPrimaryTenantInfoParam param) {
        CheckPrimaryTenantResult result = new CheckPrimaryTenantResult();
        Long primaryTenantId = param.getPrimaryTenantId();
        Long ocpClusterId = param.getPrimaryOcpClusterId();

        // Remote primaries are not checked here, since the filter applies to the current OCP
        // cluster's resources.
        if (ocpClusterManager.getCurrentOcpClusterId().equals(ocpClusterId)) {
            resourceFilterHelper.validateResourcesAccessible("TENANT:READ",
                    Collections.singletonList(primaryTenantId), id -> id);
        }

        result.setTenantId(primaryTenantId);
        result.setOcpClusterId(ocpClusterId);

        McObTenantOperationManager tenantOperationManager =
                OcpMultiClusterOperationManagers.getLeaderMcObTenantOperationManager();

        // clusterId is the intended standby cluster; its version gate applies to creating the
        // standby, not to the primary.
        ObClusterEntity cluster = clusterDaoManager.nullSafeGetCluster(clusterId);

        // only allow create standby tenant in ob version after 4.2.0.0
        ClusterValidateUtils.validateClusterVersionAfter(cluster, "4.2.0.0");

        McObTenant primary = tenantOperationManager.getMcObTenant(ocpClusterId, primaryTenantId);

        // The operator is chosen by the primary's cluster name and feeds both the log backup probe
        // and the restore check.
        TenantOperator tenantOperator =
                mcObClusterOperatorFactory.createObOperator(primary.getClusterName()).tenant();
        result.setLogBackupOn(isRunningLogBackup(primary, tenantOperator));
        BackupConfig backupConfig;
        BackupConfig logBackupConfig = null;
        // When no snapshot exists, storage info, reachability and restorability are all left unset
        // on the result.
        McTenantBackupHelper.BackupStorageConfigSnapshot storageConfig = mcTenantBackupHelper
                .getRemoteTenantBackupStorageConfig(primary)
                .orElse(null);
        if (storageConfig != null) {
            backupConfig = storageConfig.getDataBackupConfig();
            result.setBackupStorageBaseInfo(buildBackupStorageInfo(backupConfig));
            // Returns the log backup config only when log storage is INDEPENDENT; otherwise null,
            // and the reachability test below checks the data storage alone.
            logBackupConfig = setLogBackupStorageInfo(storageConfig, result);
            result.setCanVisitPrimaryBackupStorage(canVisitPrimaryBackupStorage(
                    clusterId,
                    backupConfig, logBackupConfig));
            // Restorability is evaluated only when the standby cluster can reach the primary's
            // storage.
            if (result.getCanVisitPrimaryBackupStorage()) {
                try {
                    // No explicit backup config is passed, leaving the choice of config to the
                    // backup helper.
                    result.setCanRestoreTenant(canRestoreTenant(clusterId, primary, null, tenantOperator));
                } catch (OcpException ex) {
                    // Only the backup-info parse error is turned into canRestoreTenant = false
                    // with a warning; every other OcpException is rethrown unchanged.
                    if (ex.getErrorCode() != ErrorCodes.BACKUP_PARSER_INFO_ERROR) {
                        throw ex;
                    }
                    result.setCanRestoreTenant(false);
                    // consume exception
                    log.warn("Failed to parse backup capability of primary tenant {} in OCP cluster {}",
                            primaryTenantId,
                            ocpClusterId, ex);
                }
            }
        }

        result.setLogComplete(mcTenantOperationHelper.isTenantLogComplete(primary));
        result.setResourcePoolList(mcTenantOperationHelper.listResourcePoolList(primary));
        // The entity comes from the primary's OCP cluster, which may differ from the current one.
        ObTenantEntity primaryObTenant = OcpMultiClusterOperationManagers
                .getObTenantOperationManager(ocpClusterId)
                .getObTenant(primaryTenantId);
        result.setLocality(primaryObTenant.getLocality());
        result.setStandbyROUserStatus(checkPrimaryTenantReadonlyUserStatus(primary));
        result.setLoadType(primaryObTenant.getLoadType());
        // Best effort: a failure here is logged inside the helper and never fails the whole check.
        setJvmEnvConfigStatus(ocpClusterId, primaryObTenant.getClusterId(), result);
        return result;
    }

    /**
     * Fills the JVM environment status of the primary's OB cluster. Every exception is caught and
     * logged, and the result is left untouched when the cluster entity is missing, the helper
     * returns null, or anything throws.
     */
    private void setJvmEnvConfigStatus(Long ocpClusterId, Long primaryClusterId, CheckPrimaryTenantResult result) {
        try {
            // 获取主集群的实体信息
            ObClusterOperationManager obClusterOperationManager = OcpMultiClusterOperationManagers
                    .getObClusterOperationManager(ocpClusterId);
            // The cluster is resolved in the primary's OCP cluster using the OB cluster id taken
            // from the primary tenant entity.
            Optional<ObClusterEntity> primaryClusterEntity = obClusterOperationManager
                    .getObClusterEntity(primaryClusterId);

            if (primaryClusterEntity.isEmpty()) {
                log.warn("Primary cluster entity not found for ocpClusterId: {}, clusterId: {}",
                        ocpClusterId, primaryClusterId);
                return;
            }
            ObClusterEntity clusterEntity = primaryClusterEntity.get();
            // The status is derived from the primary cluster id together with that cluster's
            // current status.
            String jvmEnvStatus = JvmEnvServiceHelper.getJvmEnvStatus(primaryClusterId, clusterEntity.getStatus());
            if (jvmEnvStatus != null) {
                result.setJvmEnvStatus(jvmEnvStatus);
            }
        } catch (Exception e) {
            log.warn("Failed to get JVM environment config status for ocpClusterId: {}, clusterId: {}, error: {}",
                    ocpClusterId, primaryClusterId, e.getMessage(), e);
        }
    }

    @Override
    public TestBackupStorageConfigResult testBackupStorageConfig(Long clusterId,
            TestBackupStorageParam param) {
        Long primaryTenantId = param.getPrimaryTenantId();
        Long primaryOcpClusterId = param.getPrimaryOcpClusterId();
        if (ocpClusterManager.getCurrentOcpClusterId().equals(primaryOcpClusterId)) {
            resourceFilterHelper.validateResourcesAccessible("TENANT:READ",
                    Collections.singletonList(primaryTenantId), id -> id);
        }
        McObTenantOperationManager tenantOperationManager =
                OcpMultiClusterOperationManagers.getLeaderMcObTenantOperationManager();
        McObTenant primary = tenantOperationManager.getMcObTenant(primaryOcpClusterId, primaryTenantId);
        BackupConfig backupConfig = BackupConfig.fromParam(param.getBackupConfig());
        // Defaults to SAME_AS_DATA, so a caller-supplied config never triggers a separate log
        // storage probe.
        LogStorageMode logStorageMode = LogStorageMode.SAME_AS_DATA;
        BackupConfig logBackupConfig = null;
        if (backupConfig == null) {
            McTenantBackupHelper.BackupStorageConfigSnapshot storageConfig =
                    mcTenantBackupHelper.getRemoteTenantBackupStorageConfig(primary)
                            .orElse(null);
            // Without a caller config the primary must already have a storage snapshot, else the
            // log-backup-config-not-set error is raised with the primary id.
            ExceptionUtils.require(storageConfig != null, ErrorCodes.OB_STANDBY_TENANT_LOG_BACKUP_CONFIG_NOT_SET,
                    primaryTenantId);
            backupConfig = storageConfig.getDataBackupConfig();
            logStorageMode = storageConfig.getLogStorageMode();
            // INDEPENDENT mode also requires a distinct log config; a missing one fails with the
            // same error.
            if (logStorageMode == LogStorageMode.INDEPENDENT) {
                logBackupConfig = storageConfig.getLogBackupConfig();
                ExceptionUtils.require(logBackupConfig != null,
                        ErrorCodes.OB_STANDBY_TENANT_LOG_BACKUP_CONFIG_NOT_SET, primaryTenantId);
            }
        } else {
            // Marks the caller's config as custom storage before it is probed.
            backupConfig.setUseCustomStorage(true);
        }

        BackupStorageType backupStorageType = backupConfig.getBackupStorageType();
        TestBackupStorageConfigResult result = new TestBackupStorageConfigResult(backupStorageType);
        // Visitability is tested from the standby cluster, so network or credential problems on
        // that side show up here.
        mcBackupStorageChecker.checkStorageVisitable(clusterId, backupConfig, result);
        if (logStorageMode == LogStorageMode.INDEPENDENT) {
            mcBackupStorageChecker.checkStorageVisitable(clusterId, logBackupConfig, result);
        }
        // The costlier completeness check runs only after every visitability probe has passed.
        if (result.getValid()) {
            mcBackupStorageChecker.checkBackupCompletable(clusterId, primary, backupConfig, result);
        }
        return result;
    }

    @Override
    public TestBackupStorageConfigResult testLogBackupStorageConfig(Long tenantId,
            TestLogBackupStorageParam param) {
        ObTenantEntity tenantEntity = tenantDaoManager.nullSafeGetTenant(tenantId);
        ClusterValidateUtils.validateClusterVersionAfter(tenantEntity.getObCluster(), "4.2.0.0");
        BackupConfig backupConfig = BackupConfig.fromParam(param.getBackupConfig());

        if (backupConfig == null) {
            // The permission check on the target tenant runs only on the fallback path and only
            // when the target is in the current OCP cluster.
            if (ocpClusterManager.getCurrentOcpClusterId().equals(param.getOcpClusterId())) {
                resourceFilterHelper.validateResourcesAccessible("TENANT:READ",
                        Collections.singletonList(param.getTargetTenantId()), id -> id);
            }
            McObTenantOperationManager mcObTenantOperationManager =
                    OcpMultiClusterOperationManagers.getLeaderMcObTenantOperationManager();
            McObTenant mcObTenant =
                    mcObTenantOperationManager.getMcObTenant(param.getOcpClusterId(), param.getTargetTenantId());
            backupConfig = mcTenantBackupHelper.getRemoteTenantLogBackupConfig(mcObTenant);
            // A target tenant with no recorded log backup config fails with the config-not-set
            // error naming the target id.
            ExceptionUtils.require(backupConfig != null, ErrorCodes.OB_STANDBY_TENANT_LOG_BACKUP_CONFIG_NOT_SET,
                    param.getTargetTenantId());
        } else {
            backupConfig.setUseCustomStorage(true);
        }

        BackupStorageType backupStorageType = backupConfig.getBackupStorageType();
        TestBackupStorageConfigResult result = new TestBackupStorageConfigResult(backupStorageType);

        // Probed from the local tenant's cluster, the one that would read the logs.
        mcBackupStorageChecker.checkStorageVisitable(tenantEntity.getClusterId(), backupConfig, result);

        return result;
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public TaskInstance createStandbyTenant(Long clusterId, CreateStandbyTenantParam param) {
        log.info("Create standby tenant of tenant:{} in mc mode", param.getPrimaryTenantId());
        Long primaryTenantId = param.getPrimaryTenantId();
        Long primaryOcpClusterId = param.getPrimaryOcpClusterId();

        if (ocpClusterManager.getCurrentOcpClusterId().equals(primaryOcpClusterId)) {
            resourceFilterHelper.validateResourcesAccessible("TENANT:UPDATE",
                    Collections.singletonList(primaryTenantId), id -> id);
        }

        McObTenantOperationManager mcObTenantOperationManager =
                OcpMultiClusterOperationManagers.getLeaderMcObTenantOperationManager();

        McObTenant primary = mcObTenantOperationManager.getMcObTenant(primaryOcpClusterId, primaryTenantId);
        // The standby takes the primary's tenant mode; later parameter checks use
        // primary.getMode().
        param.setMode(primary.getMode());

        ObClusterEntity standbyCluster = clusterDaoManager.nullSafeGetCluster(clusterId);
        // Shared-storage clusters are rejected; the primary's cluster is checked only when the
        // primary is local, because only then is its entity loaded here.
        ClusterValidateUtils.validateNotSharedStorage(standbyCluster);
        ObTenantEntity primaryEntity = null;

        // primaryEntity stays null for a remote primary; the precheck then fetches it through the
        // primary's OCP cluster.
        if (ocpClusterManager.getCurrentOcpClusterId().equals(primary.getOcpClusterId())) {
            primaryEntity = tenantDaoManager.nullSafeGetTenant(primaryTenantId);
            ClusterValidateUtils.validateNotSharedStorage(primaryEntity.getObCluster());
        }

        preCheckForCreateStandbyTenant(clusterId, param, primary, primaryEntity);

        // With no primary zone given, RANDOM is used.
        if (StringUtils.isEmpty(param.getPrimaryZone())) {
            param.setPrimaryZone("RANDOM");
        }

        // The full version is read from an observer of the standby cluster; parameters are typed
        // first and then fixed for that version.
        String obVersion = ClusterOperationUtils.getFullVersionFromObServer(standbyCluster).getFullVersion();
        tenantParameterService.setTypeForCreateTenantParameters(param.getParameters(), obVersion);
        tenantParameterService.fixCreateTenantParameters(obVersion, param.getParameters());

        LogTransportMode logTransportMode = param.getLogTransportMode();
        // The primary's super user password is fetched before anything is saved, so a missing
        // credential aborts with no meta rows written.
        param.setPrimaryRootPassword(acquireSuperUserPassword(primary));
        // The primary entity is passed as-is, which is null when the primary is in another OCP
        // cluster.
        ObTenantEntity tenant = tenantOperatorHelper.saveStandbyTenantInfo(param, standbyCluster, primaryEntity);
        log.info("Success to save tenant info to meta, tenant id:{}", tenant.getId());
        // The concrete operator is chosen by log transport mode and receives the new tenant's meta
        // id.
        TaskInstance taskInstance = McStandbyTenantOperator.getOperator(logTransportMode)
                .createStandbyTenant(clusterId, tenant.getId(), param);
        // Published after the task is submitted, still inside the transaction.
        applicationEventPublisher.publishEvent(
                new CreateStandbyTenantEvent(tenant, primary.getClusterName(), primary.getTenantName()));
        return taskInstance;
    }

    @Override
    public void verifyStandbyTenantLogSyncNormal(Long standbyOcpClusterId, Long standbyTenantId) {
        if (Objects.equals(ocpClusterManager.getCurrentOcpClusterId(), standbyOcpClusterId)) {
            tenantStandbyService.verifyStandbyTenantLogSyncNormal(standbyTenantId);
            return;
        }
        ObTenantEntity standby =
                OcpMultiClusterOperationManagers.getObTenantOperationManager(standbyOcpClusterId)
                        .getObTenant(standbyTenantId);
        // The remote entity must exist and hold the STANDBY role, else the role-invalid error is
        // raised.
        ExceptionUtils.require(standby != null && TenantRole.STANDBY.equals(standby.getRole()),
                ErrorCodes.OB_STANDBY_TENANT_ROLE_INVALID, standbyTenantId);
        ObClusterEntity cluster = standby.getObCluster();
        // The operator is created with both the cluster name and the OB cluster id recorded for
        // the standby's cluster.
        TenantOperator tenantOperator = mcObClusterOperatorFactory.createObOperator(
                        cluster.getName(), cluster.getObClusterId())
                .tenant();
        ObTenant obTenant = tenantOperator.getTenant(standby.getObTenantId());
        TenantRestoreStatus status;
        if (ObSdkUtils.versionAfter(cluster.getObVersion(), "4.2.0.0")) {
            List<ObLsLogRestoreStatus> logRestoreStatus = tenantOperator.getLogRestoreStatus(standby.getObTenantId());
            status = TenantRestoreStatus.fromObLsLogRestoreStatusList(logRestoreStatus);
        } else if (ObSdkUtils.versionAfter(cluster.getObVersion(), "4.1.0.0")) {
            // if sync scn < recovery scn, set the status as NORMAL to pass the verification and let it go
            status = obTenant.getSyncScn() >= obTenant.getRecoveryUntilScn()
                    ? TenantRestoreStatus.SUSPEND
                    : TenantRestoreStatus.NORMAL;
        } else {
            ClusterValidateUtils.validateClusterVersionAfter(cluster, "4.2.0.0");
            return;
        }
        // Any derived status other than NORMAL fails with the restore-status-abnormal error naming
        // the standby.
        ExceptionUtils.require(TenantRestoreStatus.NORMAL.equals(status),
                ErrorCodes.OB_STANDBY_TENANT_RESTORE_STATUS_ABNORMAL, standby.getName());
    }

    @Override
    public void verifyStandbyTenantLogSyncNormal(Long standbyTenantId) {
        // Treats the standby as belonging to the current OCP cluster.
        verifyStandbyTenantLogSyncNormal(ocpClusterManager.getCurrentOcpClusterId(), standbyTenantId);
    }

    private void preCheckForCreateStandbyTenant(Long clusterId, CreateStandbyTenantParam param,
            final McObTenant primary, ObTenantEntity localPrimaryEntity) {
        Long primaryTenantId = param.getPrimaryTenantId();
        Long primaryOcpClusterId = param.getPrimaryOcpClusterId();

        ObTenantOperationManager tenantOperationManager =
                OcpMultiClusterOperationManagers.getObTenantOperationManager(primaryOcpClusterId);
        ObClusterOperationManager obClusterOperationManager =
                OcpMultiClusterOperationManagers.getObClusterOperationManager(primaryOcpClusterId);
        McObClusterOperationManager mcObClusterOperationManager =
                OcpMultiClusterOperationManagers.getLeaderMcObClusterOperationManager();

        // Uses the local entity when given, otherwise looks up the primary through its own OCP
        // cluster manager.
        ObTenantEntity primaryEntity =
                localPrimaryEntity == null ? tenantOperationManager.getObTenant(
                        primaryTenantId) : localPrimaryEntity;

        // primary tenant must be normal and can not be locked
        TenantValidateUtils.validateTenantStatusEquals(primaryEntity, TenantStatus.NORMAL);
        // A null locked flag counts as unlocked; only Boolean.TRUE blocks.
        ExceptionUtils.require(!Boolean.TRUE.equals(primaryEntity.getLocked()),
                ErrorCodes.OB_TENANT_IS_LOCKED, primaryEntity.getName());

        TenantOperator primaryOperator = mcObClusterOperatorFactory
                .createObOperator(primary.getClusterName())
                .tenant();
        // The tenant type is read live from OB rather than from meta.
        ObTenant primaryObTenant = primaryOperator.getTenant(primary.getObTenantId());
        // primary tenant must be a user tenant
        ExceptionUtils.require(TenantType.USER.equals(primaryObTenant.getTenantType()),
                ErrorCodes.OB_STANDBY_TENANT_TYPE_INVALID, primaryObTenant.getTenantName(),
                primaryObTenant.getTenantType());

        ObClusterEntity standbyCluster = clusterDaoManager.nullSafeGetCluster(clusterId);
        // Validates and may rewrite the param's recovery delay using the standby's OB version and
        // the primary's live protection mode.
        TenantValidateUtils.validateAndNormalizeRecoveryDelayForCreate(
                param, standbyCluster.getObVersion(), primaryObTenant.getProtectionMode());
        // The primary cluster is found by name through the leader cluster manager, then its entity
        // is loaded from the primary's OCP cluster; a missing entity reports not-found with the
        // primary tenant's cluster id.
        McObCluster mcObCluster = mcObClusterOperationManager.getPrimaryMcObClusterByName(primary.getClusterName());
        ObClusterEntity primaryCluster = obClusterOperationManager.getObClusterEntity(
                mcObCluster.getOcpObClusterId()).orElse(null);
        ExceptionUtils.require(primaryCluster != null, ErrorCodes.COMMON_NOT_FOUND, ObClusterEntity.class,
                primaryEntity.getClusterId());

        // validate license options
        mcTenantOperationHelper.validateStandaloneClusterRequiredOption(
                primaryEntity.getObCluster(), ObLicenseOption.PRIMARY_STANDBY);
        // Both sides must carry the PRIMARY_STANDBY license option.
        mcTenantOperationHelper.validateStandaloneClusterRequiredOption(
                standbyCluster, ObLicenseOption.PRIMARY_STANDBY);

        // ob version of standby cluster must be same with primary
        ExceptionUtils.require(primaryCluster.getObVersion().equals(standbyCluster.getObVersion()),
                ErrorCodes.OB_STANDBY_TENANT_OB_VERSION_NOT_SAME_WITH_PRIMARY,
                standbyCluster.getObVersion(), primaryCluster.getObVersion());
        // The version strings must be equal exactly, so after this gate the primary is also after
        // 4.2.0.0.
        ClusterValidateUtils.validateClusterVersionAfter(standbyCluster, "4.2.0.0");

        // Both clusters must be RUNNING, checked on the standby first.
        ClusterValidateUtils.validateClusterStatusEquals(standbyCluster, ObClusterStatus.RUNNING);
        ClusterValidateUtils.validateClusterStatusEquals(primaryCluster, ObClusterStatus.RUNNING);

        // Fails with the name-exists error when the requested standby name is already used in the
        // standby cluster.
        ExceptionUtils.illegalArgs(
                tenantDaoManager.isTenantNotExist(clusterId, param.getName()),
                ErrorCodes.OB_TENANT_NAME_EXIST, standbyCluster.getName(), param.getName());

        // check replica type, primary zone, tenant parameter
        List<String> zoneList =
                param.getZones().stream().map(CreateTenantParam.ZoneParam::getName).collect(Collectors.toList());
        // Replica checks receive the primary entity so the new layout is validated against the
        // primary.
        tenantOperatorHelper.checkCreateTenantReplica(clusterId, param.getName(), param.getZones(), primaryEntity);
        tenantOperatorHelper.checkCreateTenantPrimaryZone(zoneList, param.getPrimaryZone());

        // The same observer-reported full version is used as in createStandbyTenant for the
        // parameter check.
        String obVersion = ClusterOperationUtils.getFullVersionFromObServer(standbyCluster).getFullVersion();
        tenantOperatorHelper.checkCreateTenantParameters(primary.getMode(), param.getParameters(), obVersion);

        // Arbitration constraints apply only when arbitration is requested.
        if (param.getEnableArbitration()) {
            tenantOperatorHelper.checkCreateTenantArbitration(clusterId, param.getName(), param.getZones());
        }
        // Service name checks run only when a name is given; conflicts are judged relative to the
        // primary tenant.
        if (StringUtils.isNotEmpty(param.getServiceName())) {
            serviceNameChecker.checkObVersionForServiceName(standbyCluster);
            serviceNameChecker.checkServiceNameNoConflict(primaryEntity, param.getServiceName());
        }
        // ObjectUtils.equals treats two nulls as equal, so unset load types on both sides pass.
        ExceptionUtils.require(ObjectUtils.equals(primaryEntity.getLoadType(), param.getLoadType()),
                ErrorCodes.OB_STANDBY_TENANT_LOAD_TYPE_NOT_SAME_WITH_PRIMARY,
                param.getLoadType(), primaryEntity.getLoadType());

        // Only one combination fails: a primary cluster without a certificate group paired with a
        // standby cluster that has one. Neither, both, or only the primary with one all pass.
        if (LogTransportMode.NETWORK.equals(param.getLogTransportMode())) {
            boolean checkFiled = primaryCluster.getCertificateGroup() == null
                    && standbyCluster.getCertificateGroup() != null;
            ExceptionUtils.require(!checkFiled,
                    ErrorCodes.OB_STANDBY_PRIMARY_TENANT_NO_SSL_NOT_ALLOWED);
        }

        // The log backup URL rule applies only to LOG_BACKUP transport.
        if (LogTransportMode.LOG_BACKUP.equals(param.getLogTransportMode())) {
            validateLogBackupUrl(param, primaryOcpClusterId, primaryTenantId);
        }
    }

    /**
     * With custom storage, the standby's log backup URL must equal the primary's recorded URL
     * exactly, case included. It is skipped when no backup config is given, when custom storage is
     * off, or when the primary has no recorded log backup config.
     */
    public void validateLogBackupUrl(CreateStandbyTenantParam param, Long primaryOcpClusterId, Long primaryTenantId) {
        BackupConfigParam backupConfig = param.getBackupConfig();
        if (ObjectUtils.isNotEmpty(backupConfig) && backupConfig.isUseCustomStorage()) {
            Optional<BackupConfig> optionalBackupConfig =
                    mcTenantBackupHelper.getLogBackupConfig(primaryOcpClusterId, primaryTenantId);
            if (optionalBackupConfig.isPresent()) {
                String standbyLogBackupUrl = backupConfig.getLogBackupUrl();
                String primaryLogBackupUrl = optionalBackupConfig.get().getLogBackupUrl();
                ExceptionUtils.require(standbyLogBackupUrl.equals(primaryLogBackupUrl),
                        ErrorCodes.OB_STANDBY_LOG_BACKUP_URL_MISMATCH);
            }
        }
    }


    @Override
    public SwitchoverPreCheckResult switchoverObTenantPreCheck(Long tenantId, SwitchoverObTenantParam param) {
        ObTenantEntity entity = tenantDaoManager.nullSafeGetTenant(tenantId);
        ClusterValidateUtils.validateClusterVersionAfter(entity.getObCluster(), "4.2.0.0");

        if (ocpClusterManager.getCurrentOcpClusterId().equals(param.getStandbyOcpClusterId())) {
            resourceFilterHelper.validateResourcesAccessible("TENANT:READ",
                    Collections.singletonList(param.getStandbyTenantId()), id -> id);
        }
        return mcObTenantOperationChecker.switchoverPreCheck(param);
    }

    /**
     * The lock key is the primary tenant id, so two switchovers of the same primary cannot run at
     * once; different primaries proceed in parallel.
     */
    @Transactional(rollbackFor = Exception.class)
    @DistributedLock(name = "tenant-switchover-", key = "#tenantId")
    @Override
    public TaskInstance switchoverObTenant(Long tenantId, SwitchoverObTenantParam param) {
        ObTenantEntity primary = tenantDaoManager.nullSafeGetTenant(tenantId);
        ClusterValidateUtils.validateClusterVersionAfter(primary.getObCluster(), "4.2.0.0");

        if (ocpClusterManager.getCurrentOcpClusterId().equals(param.getStandbyOcpClusterId())) {
            resourceFilterHelper.validateResourcesAccessible("TENANT:UPDATE",
                    Collections.singletonList(param.getStandbyTenantId()), id -> id);
        }

        McObTenantOperationManager mcObTenantOperationManager =
                OcpMultiClusterOperationManagers.getLeaderMcObTenantOperationManager();
        // The standby is resolved before the precheck because its transport mode selects the
        // operator.
        McObTenant standbyMcObTenant =
                mcObTenantOperationManager.getMcObTenant(param.getStandbyOcpClusterId(), param.getStandbyTenantId());

        // Throws with all collected reasons before any task is created.
        preCheckForSwitchover(primary, param);
        return McStandbyTenantOperator.getOperator(standbyMcObTenant.getLogTransportMode()).switchoverObTenant(
                tenantId, param);
    }

    @Override
    public List<SwitchoverPreCheckResult> batchSwitchoverObTenantPreCheck(Long clusterId,
            BatchSwitchoverTenantParam param) {
        ObClusterEntity cluster = clusterDaoManager.nullSafeGetCluster(clusterId);
        ClusterValidateUtils.validateClusterVersionAfter(cluster, "4.2.0.0");

        // An explicit list checks TENANT:READ on the primary ids (tenantId) and skips derivation
        // entirely.
        if (param != null && CollectionUtils.isNotEmpty(param.getTenantParamList())) {
            resourceFilterHelper.validateResourcesAccessible("TENANT:READ",
                    param.getTenantParamList().stream()
                            .map(SwitchoverObTenantParam::getTenantId).collect(Collectors.toList()),
                    id -> id);
            return mcObTenantOperationChecker.batchSwitchoverPreCheck(param.getTenantParamList());
        }

        List<ObTenantEntity> tenants = cluster.getTenants();
        List<SwitchoverObTenantParam> paramList = new ArrayList<>();

        McObTenantOperationManager mcObTenantOperationManager =
                OcpMultiClusterOperationManagers.getLeaderMcObTenantOperationManager();
        Long currentOcpClusterId = ocpClusterManager.getCurrentOcpClusterId();

        // Tenants the caller cannot read are dropped silently rather than failing the request.
        List<ObTenantEntity> accessibleResources =
                resourceFilterHelper.getAccessibleResources("TENANT:READ", tenants, ObTenantEntity::getId);

        // skip standby tenants
        for (ObTenantEntity tenant : accessibleResources) {
            // Standbys are skipped as switchover sources; a standby that itself has standbys is
            // therefore not paired.
            if (TenantRole.STANDBY.equals(tenant.getRole())) {
                continue;
            }

            // get standby tenants that already have an ob tenant id
            List<McObTenant> standbyTenants =
                    mcObTenantOperationManager.listMcObTenantByPrimaryTenant(currentOcpClusterId, tenant.getId())
                            .stream()
                            .filter(t -> t.getObTenantId() != null && t.getObTenantId() > 0)
                            .collect(Collectors.toList());
            // One precheck param per qualifying standby, all sharing the same primary tenant id.
            for (McObTenant standby : standbyTenants) {
                paramList.add(SwitchoverObTenantParam.builder()
                        .tenantId(tenant.getId())
                        .standbyOcpClusterId(standby.getOcpClusterId())
                        .standbyTenantId(standby.getTenantId())
                        .build());
            }
        }
        // An empty list is passed through when nothing qualifies.
        return mcObTenantOperationChecker.batchSwitchoverPreCheck(paramList);
    }

    @Override
    public List<TaskInstance> batchSwitchoverObTenant(Long clusterId, BatchSwitchoverTenantParam param) {
        ObClusterEntity cluster = clusterDaoManager.nullSafeGetCluster(clusterId);
        ClusterValidateUtils.validateClusterVersionAfter(cluster, "4.2.0.0");

        List<SwitchoverObTenantParam> paramList = param.getTenantParamList();

        resourceFilterHelper.validateResourcesAccessible("TENANT:UPDATE",
                param.getTenantParamList().stream()
                        .filter(tenantParam -> ocpClusterManager.getCurrentOcpClusterId()
                                .equals(tenantParam.getStandbyOcpClusterId()))
                        .map(SwitchoverObTenantParam::getStandbyTenantId)
                        .collect(Collectors.toList()),
                id -> id);

        // Each primary must exist or nullSafeGetTenant throws; two entries with the same primary
        // id make Collectors.toMap throw IllegalStateException.
        Map<Long, ObTenantEntity> primaryTenantMap = paramList.stream()
                .map(p -> tenantDaoManager.nullSafeGetTenant(p.getTenantId()))
                .collect(Collectors.toMap(ObTenantEntity::getId, t -> t));
        // Prechecks run in list order and stop at the first failure.
        paramList.forEach(
                switchoverParam -> preCheckForSwitchover(primaryTenantMap.get(switchoverParam.getTenantId()),
                        switchoverParam));

        McObTenantOperationManager mcObTenantOperationManager =
                OcpMultiClusterOperationManagers.getLeaderMcObTenantOperationManager();

        // Each pair gets its own task from the operator matching its standby's transport mode,
        // returned in the input order.
        return paramList.stream()
                .map(switchoverParam -> {
                    ObTenantEntity primary = primaryTenantMap.get(switchoverParam.getTenantId());
                    McObTenant standbyMcObTenant =
                            mcObTenantOperationManager.getMcObTenant(switchoverParam.getStandbyOcpClusterId(),
                                    switchoverParam.getStandbyTenantId());
                    McStandbyTenantOperator operator =
                            McStandbyTenantOperator.getOperator(standbyMcObTenant.getLogTransportMode());
                    TaskInstance taskInstance = operator.switchoverObTenant(switchoverParam.getTenantId(),
                            switchoverParam);
                    log.info("Success to submit switchover task for primary tenant:{} and standby tenant:{}",
                            primary.getName(),
                            new McTenantKey(switchoverParam.getStandbyOcpClusterId(),
                                    switchoverParam.getStandbyTenantId()));
                    return taskInstance;
                })
                .collect(Collectors.toList());
    }

    @Override
    public List<TenantInfo> listSiblingTenants(Long tenantId) {
        ObTenantEntity curTenantEntity = tenantDaoManager.nullSafeGetTenant(tenantId);
        ClusterValidateUtils.validateClusterVersionAfter(
                curTenantEntity.getObCluster(), "4.2.0.0");
        Long currentOcpId = ocpClusterManager.getCurrentOcpClusterId();
        McObTenantOperationManager obTenantOperationManager =
                OcpMultiClusterOperationManagers.tryGetMcObTenantOperationManager();
        McObTenant mcObTenant = obTenantOperationManager.getMcObTenant(currentOcpId, curTenantEntity.getId());

        // Both the primary tenant id and its OCP cluster id must be set to count as having a
        // primary.
        boolean hasPrimaryInfo = mcObTenant.getPrimaryTenantId() != null
                && mcObTenant.getPrimaryTenantOcpClusterId() != null;

        List<McObTenant> allSiblingTenant = new ArrayList<>();
        if (!hasPrimaryInfo) {
            allSiblingTenant.add(mcObTenant);
        } else {
            allSiblingTenant = obTenantOperationManager
                    .listMcObTenantByPrimaryTenant(mcObTenant.getPrimaryTenantOcpClusterId(),
                            mcObTenant.getPrimaryTenantId());
        }

        List<TenantInfo> allSiblingTenantInfo = allSiblingTenant.stream()
                .map(this::mapToTenantInfo)
                .collect(Collectors.toList());
        tenantOperatorHelper.attachStandbyLogRestoreInfo(allSiblingTenantInfo);
        return allSiblingTenantInfo;
    }

    @Override
    public List<TenantInfo> getStandbyRelationTopo(Long tenantId) {
        ObTenantEntity curTenantEntity = tenantDaoManager.nullSafeGetTenant(tenantId);
        ObClusterEntity clusterEntity = curTenantEntity.getObCluster();
        ClusterValidateUtils.validateClusterVersionAfter(clusterEntity, "4.2.0.0");
        McObTenantOperationManager obTenantOperationManager =
                OcpMultiClusterOperationManagers.tryGetMcObTenantOperationManager();

        List<TenantInfo> relatedTenantInfoList = obTenantOperationManager.listAllTenantsInSameStandbyRelation(
                        clusterEntity.getName(), tenantId)
                .stream()
                .map(this::mapToTenantInfo)
                .collect(Collectors.toList());

        // reset the standby list, it is rebuilt below from the primary relations
        relatedTenantInfoList.forEach(tenantInfo -> {
            tenantInfo.setBasicStandbyTenantList(new ArrayList<>());
        });

        // Keys join OCP cluster id and tenant id with a pipe, e.g. OCP 1 and tenant 5 give "1|5",
        // so equal tenant ids in different OCP clusters do not collide.
        Map<String, TenantInfo> tenantInfoMap = new HashMap<>();
        for (TenantInfo tenantInfo : relatedTenantInfoList) {
            // Tenants lacking either id are not indexed and so can never be found as someone's
            // primary.
            if (tenantInfo.getOcpClusterView() == null ||
                    tenantInfo.getOcpClusterView().getId() == null ||
                    tenantInfo.getId() == null) {
                log.warn(
                        "Tenant {} do not have enough"
                                + " message, ocp cluster id or tenant id is null.",
                        tenantInfo.getName());
                continue;
            }
            String key = tenantInfo.getOcpClusterView().getId() + "|" + tenantInfo.getId();
            tenantInfoMap.put(key, tenantInfo);
        }
        for (TenantInfo tenant : relatedTenantInfoList) {
            BasicTenant primaryBasicTenant = tenant.getBasicPrimaryTenant();
            if (primaryBasicTenant == null || primaryBasicTenant.getTenantId() == null) {
                log.info("Tenant {} do not have a primary tenant.", tenant.getName());
                continue;
            }
            // The primary is looked up with the same "ocpId|tenantId" key format built above.
            TenantInfo primaryTenant =
                    tenantInfoMap.get(primaryBasicTenant.getOcpClusterId() + "|" + primaryBasicTenant.getTenantId());
            // A primary outside this relation set leaves the tenant unattached, logged as a
            // warning.
            if (primaryTenant == null) {
                log.warn(
                        "Do not find tenant(ocpId={}, tenantId={}) 's primary tenant(ocpId={}, tenantId={}).",
                        tenant.getOcpClusterView().getId(), tenant.getId(),
                        primaryBasicTenant.getOcpClusterId(), primaryBasicTenant.getTenantId());
                continue;
            }
            log.info("Tenant {} 's primary tenant is {}, so add this relation.",
                    tenant.getName(), primaryTenant.getName());
            BasicTenant standbyBasicTenant = new BasicTenant();
            standbyBasicTenant.setTenantId(tenant.getId());
            standbyBasicTenant.setOcpClusterId(tenant.getOcpClusterView().getId());
            // The standby entry records only tenant id and OCP cluster id.
            primaryTenant.getBasicStandbyTenantList().add(standbyBasicTenant);
        }
        tenantOperatorHelper.attachStandbyLogRestoreInfo(relatedTenantInfoList);
        // The protection mode gate uses the starting tenant's cluster version for the whole list.
        if (ClusterOperationUtils.versionSupportProtectionMode(clusterEntity.getObVersion())) {
            tenantOperatorHelper.attachProtectionModeInfo(relatedTenantInfoList);
        }
        attachPrimaryLogBackUrl(relatedTenantInfoList);
        attachTenantStatus(relatedTenantInfoList);
        log.info("Tenant(id = {}) standby relation topo size is {}", tenantId, relatedTenantInfoList.size());
        return relatedTenantInfoList;
    }

    /**
     * The lock has no key, so every create or modify of any tenant's service name is serialized
     * against the others.
     */
    @DistributedLock(name = "alter-tenant-service-name")
    @Transactional(rollbackFor = Exception.class)
    @Override
    public TaskInstance createTenantServiceName(Long tenantId, CreateTenantServiceNameParam param) {
        String serviceName = param.getServiceName();
        // pre check
        ObTenantEntity tenant = tenantDaoManager.nullSafeGetTenant(tenantId);
        ClusterValidateUtils.validateClusterStatusEquals(tenant.getObCluster(), ObClusterStatus.RUNNING);
        TenantValidateUtils.validateTenantStatusEquals(tenant, TenantStatus.NORMAL);
        ExceptionUtils.require(!"sys".equals(tenant.getName()),
                ErrorCodes.OB_STANDBY_TENANT_SYS_TENANT_CREATE_SERVICE_NAME_NOT_ALLOWED);
        log.info("Create service name {} for tenant {}", serviceName, tenant.getName());
        serviceNameChecker.checkObVersionForServiceName(tenant.getObCluster());
        serviceNameChecker.checkServiceNameNoConflict(tenant, serviceName);
        // The list starts with the tenant itself; related tenants are added only when they lack a
        // valid name or hold a different one.
        List<McTenantKey> mcTenantKeys =
                getAlterServiceNameTenantKeys(tenant, param.getWithRelationTenants(), serviceName);
        // Every affected tenant, including related ones in other OCP clusters, must be NORMAL
        // before any status is changed.
        McTenantValidateUtils.validateTenantStatusEquals(mcTenantKeys, TenantStatus.NORMAL);

        // data prepare
        // update tenant status from normal to operating
        mcTenantOperationHelper.batchUpdateTenantStatus(mcTenantKeys, TenantStatus.OPERATING);
        // update tenant service name in ocp meta
        mcTenantOperationHelper.batchUpdateTenantServiceName(mcTenantKeys, serviceName, ServiceNameStatus.VALID);

        // build context for the create service name task
        Context context = new Context();
        context.put(ContextKey.CLUSTER_ID, tenant.getClusterId());
        context.put(ContextKey.TENANT_ID, tenant.getId());
        // Keys travel as JSON strings because the context list holds strings.
        context.putList(ContextKey.MC_TENANT_KEY_IDS,
                mcTenantKeys.stream().map(JsonUtils::toJsonString).collect(Collectors.toList()));
        context.put(ContextKey.SERVICE_NAME, serviceName);

        TemplateBuilder builder = new TemplateBuilder();
        // Steps run as prepare, delete, create and status update, with wait nodes between; each Mc
        // step is bound to the tenant key list.
        builder.name("Create tenant service name")
                .andThen(new StartNode())
                .andThen(new McPrepareAlterTenantTask(), ContextKey.MC_TENANT_KEY_IDS)
                .andThen(new WaitNode())
                .andThen(new McDeleteTenantServiceNameTask(), ContextKey.MC_TENANT_KEY_IDS)
                .andThen(new WaitNode())
                .andThen(new McCreateTenantServiceNameTask(), ContextKey.MC_TENANT_KEY_IDS)
                .andThen(new WaitNode())
                .andThen(new McUpdateTenantStatusTask(), ContextKey.MC_TENANT_KEY_IDS);
        // Submitted as a manual task with the context built above.
        return taskInstanceManager.submitManualTask(builder.build(), context);
    }

    @DistributedLock(name = "alter-tenant-service-name")
    @Transactional(rollbackFor = Exception.class)
    @Override
    public TaskInstance modifyTenantServiceName(Long tenantId, ModifyTenantServiceNameParam param) {
        // pre check
        ObTenantEntity tenant = tenantDaoManager.nullSafeGetTenant(tenantId);
        ClusterValidateUtils.validateClusterStatusEquals(tenant.getObCluster(), ObClusterStatus.RUNNING);
        TenantValidateUtils.validateTenantStatusEquals(tenant, TenantStatus.NORMAL);
        ExceptionUtils.require(!"sys".equals(tenant.getName()),
                ErrorCodes.OB_STANDBY_TENANT_SYS_TENANT_CREATE_SERVICE_NAME_NOT_ALLOWED);
        // The new name must pass the same version and conflict checks as a new one.
        String newServiceName = param.getNewServiceName();
        log.info("Modify tenant service name from {} to {}", tenant.getServiceName(), newServiceName);
        serviceNameChecker.checkObVersionForServiceName(tenant.getObCluster());
        serviceNameChecker.checkServiceNameNoConflict(tenant, newServiceName);
        List<McTenantKey> mcTenantKeys =
                getAlterServiceNameTenantKeys(tenant, param.getWithRelationTenants(), newServiceName);
        McTenantValidateUtils.validateTenantStatusEquals(mcTenantKeys, TenantStatus.NORMAL);

        // data prepare
        // update tenant status from normal to operating
        mcTenantOperationHelper.batchUpdateTenantStatus(mcTenantKeys, TenantStatus.OPERATING);
        // update tenant service name from old to the new one in ocp meta
        mcTenantOperationHelper.batchUpdateTenantServiceName(mcTenantKeys, newServiceName, ServiceNameStatus.VALID);

        Context context = new Context();
        context.putList(ContextKey.MC_TENANT_KEY_IDS,
                mcTenantKeys.stream().map(JsonUtils::toJsonString).collect(Collectors.toList()));

        // The old name is taken from the entity loaded at the start of this method.
        context.put(ContextKey.OLD_SERVICE_NAME, tenant.getServiceName());
        context.put(ContextKey.SERVICE_NAME, newServiceName);
        context.put(ContextKey.CLUSTER_ID, tenant.getClusterId());
        context.put(ContextKey.TENANT_ID, tenant.getId());

        TemplateBuilder builder = new TemplateBuilder();
        // The step order matches createTenantServiceName; only the context's old service name
        // differs.
        builder
                .name("Modify tenant service name")
                .andThen(new StartNode())
                .andThen(new McPrepareAlterTenantTask(), ContextKey.MC_TENANT_KEY_IDS)
                .andThen(new WaitNode())
                .andThen(new McDeleteTenantServiceNameTask(), ContextKey.MC_TENANT_KEY_IDS)
                .andThen(new WaitNode())
                .andThen(new McCreateTenantServiceNameTask(), ContextKey.MC_TENANT_KEY_IDS)
                .andThen(new WaitNode())
                .andThen(new McUpdateTenantStatusTask(), ContextKey.MC_TENANT_KEY_IDS);
        return taskInstanceManager.submitManualTask(builder.build(), context);
    }

    @Override
    public ModifyTenantLogSourcePreCheckResult modifyRestoreSourcePreCheck(Long tenantId,
            ModifyTenantLogRestoreSourceParam param) {
        ObTenantEntity tenant = tenantDaoManager.nullSafeGetTenant(tenantId);
        // Messages are localized through the i18n service when errors or warnings are added.
        ModifyTenantLogSourcePreCheckResult result = new ModifyTenantLogSourcePreCheckResult(
                (err, args) -> i18nService.getLocalizedMessage(err, args));

        BackupConfig backupConfig = BackupConfig.fromParam(param.getBackupConfig());
        // A COS config without an app id fails immediately, before any tenant lookup.
        if (backupConfig != null
                && backupConfig.getBackupStorageType().equals(BackupStorageType.BACKUP_STORAGE_COS)
                && backupConfig.getOssSecretModel().getAppId() == null) {
            result.addError(ErrorCodes.OB_STANDBY_COS_INFO_ABSENT_APP_ID);
            return result;
        }

        Long sourceTenantId = param.getSourceTenantId();
        Long sourceTenantOcpClusterId = param.getSourceTenantOcpClusterId();
        McObTenantOperationManager tenantOperationManager =
                OcpMultiClusterOperationManagers.getMcObTenantOperationManagerPreferLeader();
        McObTenant sourceTenant = tenantOperationManager.getMcObTenant(sourceTenantOcpClusterId, sourceTenantId);
        Long currentOcpClusterId = ocpClusterManager.getCurrentOcpClusterId();
        // The target is wrapped as an McObTenant of the current OCP cluster so its subtree can be
        // walked.
        McObTenant mcObTenant = McObTenant.fromEntity(tenant, currentOcpClusterId);
        // A tenant below the target in the standby tree cannot become its source; key equality
        // compares OCP cluster id and tenant id.
        List<McObTenant> subTenants = mcTenantOperationHelper.findSubtreeTenants(mcObTenant);
        if (subTenants.stream()
                .map(McTenantKey::keyOf)
                .anyMatch(McTenantKey.keyOf(sourceTenant)::equals)) {
            result.addError(ErrorCodes.OB_STANDBY_MODIFY_RESTORE_SOURCE_TO_SUB_TENANTS_NOT_ALLOWED,
                    sourceTenant.getTenantName(), tenant.getName());
            return result;
        }
        try {
            // The resolved delay is written back to the param; when it resolves to null,
            // validation and the warning are skipped.
            Long recoveryDelaySeconds = mcStandbyRecoveryDelayHelper.resolveRecoveryDelaySeconds(tenant,
                    param.getRecoveryDelaySeconds());
            param.setRecoveryDelaySeconds(recoveryDelaySeconds);
            if (recoveryDelaySeconds != null) {
                mcStandbyRecoveryDelayHelper.validate(tenant, sourceTenant, param.getLogTransportMode(),
                        recoveryDelaySeconds);
                // Warns, without failing, only when a positive delay is paired with NETWORK
                // transport and the source has no log backup running; a zero delay never warns.
                if (recoveryDelaySeconds > 0
                        && LogTransportMode.NETWORK.equals(param.getLogTransportMode())
                        && !mcStandbyRecoveryDelayHelper.isPrimaryLogBackupOn(sourceTenant)) {
                    result.addWarning(ErrorCodes.OB_STANDBY_RECOVERY_DELAY_LOG_BACKUP_NOT_ON,
                            sourceTenant.getTenantName());
                }
            }
        } catch (OcpException ex) {
            result.addError(ex.getErrorCode(), ex.getArgs());
            return result;
        }
        // NETWORK transport ends here; the only extra rule is that the target must not be in a
        // strong-sync protection mode.
        if (LogTransportMode.NETWORK.equals(param.getLogTransportMode())) {
            TenantOperator tenantOperator =
                    mcObClusterOperatorFactory.createObOperator(tenant.getObCluster().getName()).tenant();
            ObTenant obTenant = tenantOperator.getTenant(tenant.getObTenantId());
            if (obTenant.getProtectionMode() != null && obTenant.getProtectionMode().isInStrongSync()) {
                result.addError(
                        ErrorCodes.OB_STANDBY_TENANT_IN_STRONG_SYNC, tenant.getName(), obTenant.getProtectionMode());
            }
            return result;
        }
        TenantOperator tenantOperator =
                mcObClusterOperatorFactory.createObOperator(sourceTenant.getClusterName()).tenant();
        // Log backup transport needs an in-progress log backup task on the source tenant.
        Optional<ObLogBackupTask> task = tenantOperator.getDoingLogBackupTask(sourceTenant.getObTenantId());
        if (task.isEmpty()) {
            result.addError(ErrorCodes.OB_STANDBY_TENANT_LOG_BACKUP_NOT_ON,
                    sourceTenant.getTenantName());
            return result;
        }
        log.info("Tenant {} log backup is on, task:{}", sourceTenant.getTenantName(), task.get());

        // A caller config wins; otherwise the meta record is used, and failing that the config
        // parsed from the source tenant itself.
        if (backupConfig == null) {
            Optional<BackupConfig> logBackupConfig =
                    mcTenantBackupHelper.getLogBackupConfig(sourceTenantOcpClusterId, sourceTenantId);

            if (logBackupConfig.isEmpty()) {
                log.warn("Log backup info of source tenant {} not found in ocp", sourceTenant.getTenantName());
                backupConfig = mcTenantBackupHelper.parseInnerLogBackupConfig(sourceTenant).orElse(null);
                // A parsed config is accepted only when its storage type is FILE; a non-FILE or
                // missing one is an error, with any parsed info still reported.
                if (backupConfig != null && !backupConfig.getBackupStorageType().notFile()) {
                    log.info("Source tenant {} has FILE type log backup", sourceTenant.getTenantName());
                } else {
                    result.addError(ErrorCodes.OB_STANDBY_TENANT_LOG_BACKUP_CONFIG_NOT_SET,
                            sourceTenant.getTenantName());
                    result.setLogBackupInfo(backupConfig == null
                            ? null
                            : LogBackupInfo.fromBackupConfig(backupConfig));
                    return result;
                }
            } else {
                backupConfig = logBackupConfig.get();
            }
        }
        result.setLogBackupInfo(LogBackupInfo.fromBackupConfig(backupConfig));
        // Probes from the target standby's cluster, the one that will read the logs.
        checkLogBackupStorageVisitable(tenant, sourceTenant, backupConfig, result);
        return result;
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public TaskInstance modifyRestoreSource(Long tenantId, ModifyTenantLogRestoreSourceParam param) {
        ObTenantEntity tenant = tenantDaoManager.nullSafeGetTenant(tenantId);
        LogTransportMode logTransportMode = param.getLogTransportMode();
        Long sourceTenantId = param.getSourceTenantId();
        Long sourceTenantOcpClusterId = param.getSourceTenantOcpClusterId();
        McObTenantOperationManager tenantOperationManager =
                OcpMultiClusterOperationManagers.getMcObTenantOperationManagerPreferLeader();
        McObTenant sourceTenant = tenantOperationManager.getMcObTenant(sourceTenantOcpClusterId, sourceTenantId);

        Long recoveryDelaySeconds =
                mcStandbyRecoveryDelayHelper.resolveRecoveryDelaySeconds(tenant, param.getRecoveryDelaySeconds());
        // The param carries the resolved delay, which may differ from what the caller sent.
        param.setRecoveryDelaySeconds(recoveryDelaySeconds);
        if (recoveryDelaySeconds != null) {
            mcStandbyRecoveryDelayHelper.validate(tenant, sourceTenant, logTransportMode, recoveryDelaySeconds);
        }

        McStandbyTenantOperator operator = McStandbyTenantOperator.getOperator(logTransportMode);
        // NETWORK transport needs no storage config, so it is dispatched before any backup config
        // is resolved.
        if (LogTransportMode.NETWORK.equals(logTransportMode)) {
            return operator.modifyRestoreSource(tenantId, param);
        }

        BackupConfig backupConfig = BackupConfig.fromParam(param.getBackupConfig());

        if (backupConfig == null) {
            backupConfig = mcTenantBackupHelper
                    .getLogBackupConfig(sourceTenantOcpClusterId, sourceTenantId)
                    .orElse(null);
            if (backupConfig == null) {
                log.warn("Log backup info of source tenant {} not found in ocp", sourceTenant.getTenantName());
                backupConfig = mcTenantBackupHelper.parseInnerLogBackupConfig(sourceTenant).orElse(null);
                // Only a FILE-type parsed config is accepted here; a missing or non-FILE one is
                // handed to ExceptionUtils.unExpected with the config-not-set error.
                if (backupConfig == null || backupConfig.getBackupStorageType().notFile()) {
                    ExceptionUtils.unExpected(false,
                            ErrorCodes.OB_STANDBY_TENANT_LOG_BACKUP_CONFIG_NOT_SET, sourceTenant.getTenantName());
                }
            }
        }

        // The operator receives the concrete config, whichever of the caller, meta or parsed
        // source supplied it.
        param.setBackupConfig(BackupConfigParam.fromBackupConfig(backupConfig));
        log.info("Modify standby tenant {} log restore source to {}", tenant.getName(), backupConfig);

        return operator.modifyRestoreSource(tenantId, param);
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public TaskInstance modifyRecoveryDelay(Long tenantId, ModifyStandbyRecoveryDelayParam param) {
        ObTenantEntity standby = tenantDaoManager.nullSafeGetTenant(tenantId);
        McObTenantOperationManager tenantOperationManager =
                OcpMultiClusterOperationManagers.getMcObTenantOperationManagerPreferLeader();
        McObTenant mcStandby =
                tenantOperationManager.getMcObTenant(ocpClusterManager.getCurrentOcpClusterId(), tenantId);
        mcStandbyRecoveryDelayHelper.validate(standby, mcStandby, param.getRecoveryDelaySeconds());
        // Log backup transport never needs the check, and a zero delay never needs it either.
        boolean checkLogBackup = param.getRecoveryDelaySeconds() > 0
                && LogTransportMode.NETWORK.equals(mcStandby.getLogTransportMode());
        Context context = new Context();
        context.put(ContextKey.TENANT_ID, tenantId);
        // The primary key is stored only when the check step will be part of the flow.
        if (checkLogBackup) {
            // primary tenant whose log backup is checked
            context.put(ContextKey.MC_PRIMARY_TENANT_KEY_ID,
                    JsonUtils.toJsonString(McTenantKey.primaryKeyOf(mcStandby)));
        }
        context.put(ContextKey.RECOVERY_DELAY_SECONDS, param.getRecoveryDelaySeconds());
        // NORMAL is recorded as the target status while the meta row is set to OPERATING just
        // below, inside the transaction.
        context.put(ContextKey.TARGET_TENANT_STATUS, TenantStatus.NORMAL.name());
        tenantDaoManager.updateStatus(tenantId, TenantStatus.OPERATING);
        // The boolean argument gates the log backup check step on checkLogBackup.
        TemplateBuilder builder = new TemplateBuilder()
                .name("Modify standby recovery delay")
                .andThen(new PrepareOperateTenantTask())
                .andThen(new CheckPrimaryTenantLogBackupTask(), checkLogBackup)
                .andThen(new McModifyStandbyRecoveryDelayTask())
                .andThen(new UpdateTenantStatusTask());
        return taskInstanceManager.submitManualTask(builder.build(), context);
    }

    @Override
    public void suspendLogTransport(SuspendLogTransportParam param) {
        Long ocpClusterId = param.getOcpClusterId();
        Long tenantId = param.getTenantId();
        McObTenant standby = validateStandbyTenantForLogTransport(ocpClusterId, tenantId);
        log.info("Suspend log transport, tenantName={}, ocpClusterId={}.", standby.getTenantName(), ocpClusterId);
        ObAccessor obAccessor = mcObTenantAccessorFactory.createObAccessor(ocpClusterId, tenantId);
        obAccessor.standby().suspendLogTransport();
    }

    @Override
    public void startLogTransport(StartLogTransportParam param) {
        Long ocpClusterId = param.getOcpClusterId();
        Long tenantId = param.getTenantId();
        McObTenant standby = validateStandbyTenantForLogTransport(ocpClusterId, tenantId);
        log.info("Start log transport, tenantName={}, ocpClusterId={}.", standby.getTenantName(), ocpClusterId);
        ObAccessor obAccessor = mcObTenantAccessorFactory.createObAccessor(ocpClusterId, tenantId);
        obAccessor.standby().startLogTransport();
    }

    /**
     * Requires a non-null OCP cluster id, TENANT:UPDATE when the tenant is local, and the STANDBY
     * role; returns the standby so callers can log its name.
     */
    private McObTenant validateStandbyTenantForLogTransport(Long ocpClusterId, Long tenantId) {
        ExceptionUtils.require(ocpClusterId != null, ErrorCodes.COMMON_ILLEGAL_ARGUMENT, "ocpClusterId");
        if (ocpClusterManager.getCurrentOcpClusterId().equals(ocpClusterId)) {
            resourceFilterHelper.validateResourcesAccessible("TENANT:UPDATE",
                    Collections.singletonList(tenantId), id -> id);
        }
        McObTenantOperationManager tenantOperationManager =
                OcpMultiClusterOperationManagers.getLeaderMcObTenantOperationManager();
        McObTenant standby = tenantOperationManager.getMcObTenant(ocpClusterId, tenantId);
        // assert tenant is standby role
        ExceptionUtils.illegalArgs(TenantRole.STANDBY.equals(standby.getRole()),
                ErrorCodes.OB_STANDBY_TENANT_ROLE_INVALID, standby.getTenantName(), standby.getRole());
        return standby;
    }

    @Override
    public TaskInstance modifyProtectionMode(Long tenantId, ModifyProtectionModeParam param) {
        // UNKNOWN is rejected as an illegal protectionMode argument before any lookup.
        if (TenantProtectionMode.UNKNOWN.equals(param.getProtectionMode())) {
            throw new com.veldevel.ocp.core.exception.IllegalArgumentException(ErrorCodes.COMMON_ILLEGAL_ARGUMENT,
                    new Object[] {"protectionMode"});
        }

        McObTenantOperationManager mcObTenantOperationManager =
                OcpMultiClusterOperationManagers.getMcObTenantOperationManagerPreferLeader();
        Long currentOcpClusterId = ocpClusterManager.getCurrentOcpClusterId();

        McObTenant primaryTenant = mcObTenantOperationManager.getMcObTenant(currentOcpClusterId, tenantId);
        McObTenant standbyTenant = mcObTenantOperationManager.getMcObTenant(
                param.getStandbyTenantOcpClusterId(), param.getStandbyTenantId());
        log.info("Modify tenant {} and {} protection mode to {}", primaryTenant.getTenantName(),
                standbyTenant.getTenantName(), param.getProtectionMode());
        modifyProtectionModePreCheck(primaryTenant, standbyTenant, param.getProtectionMode());

        // The primary key is stored under two context keys and the standby key under two more, for
        // the tasks that read each.
        String primaryTenantKey = JsonUtils.toJsonString(McTenantKey.keyOf(primaryTenant));
        String standbyTenantKey = JsonUtils.toJsonString(McTenantKey.keyOf(standbyTenant));
        Context context = new Context();
        context.put(ContextKey.TENANT_ID, tenantId);
        context.put(ContextKey.MC_TENANT_KEY_ID, primaryTenantKey);
        context.put(ContextKey.MC_PRIMARY_TENANT_KEY_ID, primaryTenantKey);
        context.put(ContextKey.STANDBY_TENANT_MC_TENANT_KEY, standbyTenantKey);
        context.put(ContextKey.MC_SYNCHRONOUS_STANDBY_TENANT_KEY, standbyTenantKey);
        context.put(ContextKey.TARGET_TENANT_STATUS, TenantStatus.NORMAL.name());
        context.put(ContextKey.TARGET_PROTECTION_MODE, param.getProtectionMode().getValue());
        // Every mode except MAXIMUM_PERFORMANCE needs the standby's read-only user and password.
        boolean needRoPasswd = !TenantProtectionMode.MAXIMUM_PERFORMANCE.equals(param.getProtectionMode());

        if (needRoPasswd) {
            TenantOperator tenantOperator =
                    mcObClusterOperatorFactory.createObOperator(standbyTenant.getClusterName()).tenant();
            ObLogRestoreSource restoreSource = tenantOperator.getLogRestoreSource(standbyTenant.getObTenantId());
            // The read-only user name comes from the standby's live log restore source, and its
            // credential is searched at the primary tenant.
            String standbyROUsername = restoreSource.getServiceValue().getUsername();
            List<Credential> credentials = credentialService.listCredentials(
                    SearchCredentialParam.ob(primaryTenant.getClusterName(), primaryTenant.getTenantName(),
                            standbyROUsername));
            if (CollectionUtils.isNotEmpty(credentials)) {
                log.info("Found credential of readonly user {}", standbyROUsername);
                // When several credentials match, the first one is used.
                Credential credential = credentials.get(0);
                context.put(ContextKey.STANDBY_TENANT_READONLY_USERNAME, standbyROUsername);
                context.put(ContextKey.STANDBY_TENANT_READONLY_PASSWORD, credential.getObJdbcSecret().getPassword());
            }
        }

        context.putList(ContextKey.MC_TENANT_KEY_IDS, Arrays.asList(primaryTenantKey, standbyTenantKey));

        TemplateBuilder templateBuilder = new TemplateBuilder();
        templateBuilder.name("Modify tenant protection mode");
        // The user creation and wait steps are included only when a password is needed and no
        // stored credential was found.
        templateBuilder
                .andThen(new McPrepareAlterTenantTask(), ContextKey.MC_TENANT_KEY_IDS)
                .andThen(new WaitNode())
                .andThen(new McCreateStandbyTenantUserTask(),
                        needRoPasswd && !context.contains(ContextKey.STANDBY_TENANT_READONLY_USERNAME))
                .andThen(new McWaitRelationTenantsAccessibleTask(),
                        needRoPasswd && !context.contains(ContextKey.STANDBY_TENANT_READONLY_USERNAME));

        // Toward MAXIMUM_PERFORMANCE the mode is lowered before the sync destination changes;
        // toward stricter modes the destination is set before the mode is raised.
        if (TenantProtectionMode.MAXIMUM_PERFORMANCE.equals(param.getProtectionMode())) {
            // modify protection mode first, then sync dest
            templateBuilder
                    .andThen(new McModifyTenantProtectionModeTask())
                    .andThen(new McModifyTenantSyncDestTask());
        } else {
            templateBuilder
                    .andThen(new McModifyTenantSyncDestTask())
                    .andThen(new McModifyTenantProtectionModeTask());
        }
        // The final status step covers both tenants in the key list.
        templateBuilder.andThen(new McUpdateTenantStatusTask(), ContextKey.MC_TENANT_KEY_IDS);
        return taskInstanceManager.submitManualTask(templateBuilder.build(), context);
    }

    /**
     * Throws unless the primary is PRIMARY and is the standby's recorded primary, both clusters
     * support protection mode, transport is NETWORK, a positive recovery delay is compatible with
     * the target, the sync delay is below the threshold, MAXIMUM_AVAILABILITY settings are in
     * range, and the current mode is known and differs from the target.
     */
    private void modifyProtectionModePreCheck(McObTenant primaryTenant, McObTenant standbyTenant,
            TenantProtectionMode targetMode) {
        // assert tenant.role == primary
        ExceptionUtils.require(TenantRole.PRIMARY.equals(primaryTenant.getRole()),
                ErrorCodes.OB_STANDBY_TENANT_ROLE_INVALID,
                primaryTenant.getTenantName(), primaryTenant.getRole());

        // assert primary-standby relationship between primary tenant and standby tenant
        ExceptionUtils.require(
                primaryTenant.getTenantId().equals(standbyTenant.getPrimaryTenantId())
                        && primaryTenant.getOcpClusterId().equals(standbyTenant.getPrimaryTenantOcpClusterId()),
                ErrorCodes.OB_STANDBY_NOT_PRIMARY_STANDBY_RELATION,
                primaryTenant.getTenantName(), standbyTenant.getTenantName());

        // assert ob version supports protection mode
        McObClusterOperationManager mcObClusterOperationManager =
                OcpMultiClusterOperationManagers.getMcObClusterOperationManagerPreferLeader();
        McObCluster primaryObCluster =
                mcObClusterOperationManager.getPrimaryMcObClusterByName(primaryTenant.getClusterName());
        ExceptionUtils.require(primaryObCluster != null
                        && ClusterOperationUtils.versionSupportProtectionMode(primaryObCluster.getObVersion()),
                ErrorCodes.OB_CLUSTER_VERSION_NOT_VALID,
                primaryTenant.getClusterName(), primaryObCluster == null ?
                        null : primaryObCluster.getObClusterId(),
                "4.4.2.1");
        McObCluster standbyObCluster =
                mcObClusterOperationManager.getPrimaryMcObClusterByName(standbyTenant.getClusterName());
        // The standby's cluster is also resolved by name through getPrimaryMcObClusterByName.
        ExceptionUtils.require(standbyObCluster != null
                        && ClusterOperationUtils.versionSupportProtectionMode(standbyObCluster.getObVersion()),
                ErrorCodes.OB_CLUSTER_VERSION_NOT_VALID,
                standbyTenant.getClusterName(), standbyObCluster == null ?
                        null : standbyObCluster.getObClusterId(),
                "4.4.2.1");

        // assert the log transport mode is NETWORK mode
        LogTransportMode logTransportMode = standbyTenant.getLogTransportMode();
        ExceptionUtils.require(LogTransportMode.NETWORK.equals(logTransportMode),
                ErrorCodes.OB_STANDBY_MODIFY_PROTECTION_LOG_TRANSPORT_MODE_NOT_SUPPORT);

        TenantOperator primaryTenantOperator =
                mcObClusterOperatorFactory.createObOperator(primaryTenant.getClusterName()).tenant();
        TenantOperator standbyTenantOperator =
                mcObClusterOperatorFactory.createObOperator(standbyTenant.getClusterName()).tenant();
        if (!TenantProtectionMode.MAXIMUM_PERFORMANCE.equals(targetMode)) {
            // if recovery delay > 0, protection mode should be MAXIMUM PERFORMANCE,
            // so if the recovery delay > 0 and protection mode is not MAXIMUM PERFORMANCE,
            // protection mode is not compatible with recovery delay
            ObLogRestoreSource restoreSource =
                    standbyTenantOperator.getLogRestoreSource(standbyTenant.getObTenantId());
            Long recoveryDelay = restoreSource.getRecoveryDelay();
            // Only a positive delay reaches the compatibility check; a null or zero delay allows
            // any target mode.
            if (recoveryDelay != null && recoveryDelay > 0) {
                StandbyRecoveryDelayUtils.validateProtectionMode(targetMode);
            }
        }

        Long delayTime =
                mcTenantOperationHelper.getStandbyTenantSyncDelayTime(primaryTenant.getTenantName(),
                                standbyTenant.getTenantName(), primaryTenantOperator, standbyTenantOperator)
                        .orElse(null);
        // An unknown delay skips the check; otherwise it must be strictly below the threshold,
        // e.g. threshold 30 with delay 30 fails and delay 29 passes.
        if (delayTime != null) {
            Long delayThreshold = propertyManager.getStandbyTenantDelayThreshold();
            ExceptionUtils.require(delayTime < delayThreshold, ErrorCodes.OB_STANDBY_TENANT_SYNC_DELAY_TIME_OVER_LIMITED,
                    standbyTenant.getTenantName(), delayTime, delayThreshold);
        }

        if (TenantProtectionMode.MAXIMUM_AVAILABILITY.equals(targetMode)) {
            // check write standby log timeout
            Integer timeoutSeconds = propertyManager.getWriteStandbyLogTimeoutSeconds();
            // The timeout must be set and lie in 10 to 1200 inclusive, so 9 fails while 10 and
            // 1200 pass.
            ExceptionUtils.require(timeoutSeconds != null && timeoutSeconds >= 10 && timeoutSeconds <= 1200,
                    ErrorCodes.OB_STANDBY_WRITE_LOG_TIMEOUT_SECONDS_OUT_OF_RANGE, timeoutSeconds);
            // check write standby log health check interval
            Integer healthCheckIntervalSeconds = propertyManager.getWriteStandbyLogHealthCheckIntervalSeconds();
            // The health check interval must be set and positive; zero fails.
            ExceptionUtils.require(healthCheckIntervalSeconds != null && healthCheckIntervalSeconds > 0,
                    ErrorCodes.OB_STANDBY_WRITE_LOG_HEALTH_CHECK_INTERVAL_INVALID, healthCheckIntervalSeconds);
        }

        ObTenant tenant = primaryTenantOperator.getTenant(primaryTenant.getObTenantId());
        // A null current mode fails, and so does a target equal to the current mode.
        ExceptionUtils.require(
                tenant.getProtectionMode() != null && !tenant.getProtectionMode().equals(targetMode),
                ErrorCodes.OB_STANDBY_PROTECTION_MODE_INVALID, tenant.getProtectionMode());
    }

    /**
     * Reports one of three states: no STANDBYRO user in the primary tenant, a user whose
     * credential is stored at the root primary tenant, or a user without that credential, which is
     * also returned when no root primary is found.
     */
    private StandbyROUserStatus checkPrimaryTenantReadonlyUserStatus(McObTenant primary) {
        ObAccessor obAccessor =
                mcObTenantAccessorFactory.createObAccessor(primary.getOcpClusterId(), primary.getTenantId());

        ObUser obUser = obAccessor.user().getUser("STANDBYRO")
                .orElse(null);
        if (obUser == null) {
            // there is no standbyro user
            return StandbyROUserStatus.NO_STANDBYRO_USER;
        }

        // the credential is looked up at the root primary tenant
        McObTenantOperationManager tenantOperationManager =
                OcpMultiClusterOperationManagers.getMcObTenantOperationManagerPreferLeader();
        // The credential is kept at the root of the standby chain, so it is read from the root
        // tenant's OCP cluster IAM.
        McObTenant rootTenant = tenantOperationManager.findRootPrimaryTenant(
                primary.getClusterName(), primary.getTenantId());
        if (rootTenant == null) {
            return StandbyROUserStatus.ABSENT_STANDBYRO_CREDENTIAL;
        }

        IamOperationManager iamOperationManager =
                OcpMultiClusterOperationManagers.getIamOperationManager(rootTenant.getOcpClusterId());
        Optional<CredentialEntity> credential = iamOperationManager.getObCredential(
                rootTenant.getClusterName(),
                rootTenant.getTenantName(), "STANDBYRO");
        if (credential.isPresent()) {
            return StandbyROUserStatus.EXISTS_STANDBYRO_CREDENTIAL;
        } else {
            return StandbyROUserStatus.ABSENT_STANDBYRO_CREDENTIAL;
        }
    }

    private void preCheckForSwitchover(ObTenantEntity primary, SwitchoverObTenantParam param) {
        // Only the first standby result is read, since the param names a single standby.
        SwitchoverPreCheckResult result = mcObTenantOperationChecker.switchoverPreCheck(param);
        ObTenantPreCheckResult checkResult = result.getStandbyCheckResults().get(0);
        List<ObTenantPreCheckResult.PreCheckResult> invalidInfos = checkResult.getCheckResults();

        List<String> reasons = Lists.newArrayList();
        for (ObTenantPreCheckResult.PreCheckResult invalidItem : invalidInfos) {
            // Warnings never block a switchover.
            if (invalidItem.isWarning()) {
                continue;
            }
            // relax restriction for log backup on
            if (Objects.equals(ErrorCodes.OB_STANDBY_TENANT_LOG_BACKUP_NOT_ON.getCode(),
                    invalidItem.getErrorCode())) {
                // A log-backup-not-on error is not added to the reasons; it goes to
                // ExceptionUtils.unExpected with the startLogBackup flag as the condition.
                ExceptionUtils.unExpected(param.getStartLogBackup(),
                        ErrorCodes.OB_STANDBY_TENANT_LOG_BACKUP_NOT_ON, checkResult.getName());
            } else {
                reasons.add(invalidItem.getErrorMessage());
            }
        }
        // All remaining error messages are reported together, naming the primary tenant.
        ExceptionUtils.require(CollectionUtils.isEmpty(reasons),
                ErrorCodes.OB_STANDBY_TENANT_SWITCHOVER_PRECHECK_FAILED, primary.getName(), reasons);
    }

    /**
     * Copies each invalid probe result into the precheck result as an error, keeping code and
     * message; a reachable storage adds nothing.
     */
    private void checkLogBackupStorageVisitable(ObTenantEntity tenant, McObTenant sourceTenant,
            BackupConfig backupConfig, ModifyTenantLogSourcePreCheckResult result) {
        BackupStorageType backupStorageType = backupConfig.getBackupStorageType();
        TestBackupStorageConfigResult checkResult = new TestBackupStorageConfigResult(backupStorageType);
        mcBackupStorageChecker.checkStorageVisitable(tenant.getClusterId(), backupConfig, checkResult);
        if (!checkResult.getValid()) {
            for (ObTenantPreCheckResult.PreCheckResult preCheckResult : checkResult.getInvalidResults()) {
                result.addError(CommonCheckResult.CheckErrorItem.builder()
                        .errorCode(preCheckResult.getErrorCode())
                        .errorMessage(preCheckResult.getErrorMessage())
                        .build());
            }
        }
    }

    private Boolean isRunningLogBackup(McObTenant tenant, TenantOperator tenantOperator) {
        // True exactly when the tenant has an in-progress log backup task.
        return tenantOperator.getDoingLogBackupTask(tenant.getObTenantId()).isPresent();
    }

    /**
     * True when the earliest point needed by the log streams is before the latest recoverable
     * time; false when no recoverable time is known.
     */
    private Boolean canRestoreTenant(Long clusterId, McObTenant primary, BackupConfig backupConfig,
            TenantOperator tenantOperator) {
        OffsetDateTime maxRecoverableTime =
                mcTenantBackupHelper.getTenantMaxRecoverableTime(clusterId, primary, backupConfig).orElse(null);
        if (maxRecoverableTime == null) {
            return false;
        }

        Long maxBeginLsn = tenantOperator.getLsMaxBeginLsnTime(primary.getObTenantId());
        // The raw value is divided by 1000 and read as epoch microseconds, e.g. 5_000_000_000
        // becomes 5_000_000 microseconds, five seconds after the epoch; integer division drops any
        // remainder, and the comparison is strict.
        return TimeUtils.ofEpochMicro(maxBeginLsn / 1000).isBefore(maxRecoverableTime);
    }

    private BackupStorageInfo buildBackupStorageInfo(BackupConfig backupConfig) {
        BackupStorageInfo backupStorageInfo = new BackupStorageInfo();
        backupStorageInfo.setBackupStorageType(backupConfig.getBackupStorageType());
        backupStorageInfo.setStorageUrl(backupConfig.getStorageUrl());
        BackupStorageType backupStorageType = backupStorageInfo.getBackupStorageType();
        // Object-store secrets are copied only for non-FILE storage.
        if (backupStorageType.notFile()) {
            backupStorageInfo.setObjectStorageSecretModel(backupConfig.getOssSecretModel());
        }
        return backupStorageInfo;
    }

    /**
     * Records the log storage mode on the result; for INDEPENDENT mode it also requires, reports
     * and returns the log config, and it returns null for every other mode.
     */
    private BackupConfig setLogBackupStorageInfo(McTenantBackupHelper.BackupStorageConfigSnapshot storageConfig,
            CheckPrimaryTenantResult result) {
        LogStorageMode logStorageMode = storageConfig.getLogStorageMode();
        result.setLogStorageMode(logStorageMode.name());
        if (logStorageMode == LogStorageMode.INDEPENDENT) {
            BackupConfig logBackupConfig = storageConfig.getLogBackupConfig();
            ExceptionUtils.require(logBackupConfig != null, ErrorCodes.OB_STANDBY_TENANT_LOG_BACKUP_CONFIG_NOT_SET,
                    result.getTenantId());
            result.setLogBackupStorageBaseInfo(buildBackupStorageInfo(logBackupConfig));
            return logBackupConfig;
        }
        return null;
    }

    /**
     * True only if the data storage, and the log storage when given, are both reachable from
     * clusterId.
     */
    private Boolean canVisitPrimaryBackupStorage(Long clusterId, BackupConfig backupConfig,
            BackupConfig logBackupConfig) {
        BackupStorageType backupStorageType = backupConfig.getBackupStorageType();
        TestBackupStorageConfigResult result = new TestBackupStorageConfigResult(backupStorageType);
        mcBackupStorageChecker.checkStorageVisitable(clusterId, backupConfig, result);
        if (logBackupConfig != null) {
            mcBackupStorageChecker.checkStorageVisitable(clusterId, logBackupConfig, result);
        }
        return result.getValid();
    }

    /**
     * Re-reads the tenant through the leader manager and fetches the password of its mode's super
     * user from the tenant's OCP IAM; a missing password fails with the credential-not-found
     * error.
     */
    private String acquireSuperUserPassword(McObTenant tenant) {
        IamOperationManager iamOperationManager =
                OcpMultiClusterOperationManagers.getIamOperationManager(tenant.getOcpClusterId());

        McObTenantOperationManager mcObTenantOperationManager =
                OcpMultiClusterOperationManagers.getLeaderMcObTenantOperationManager();
        McObTenant mcObTenant = mcObTenantOperationManager.getMcObTenant(tenant.getOcpClusterId(),
                tenant.getTenantId());

        String superUserPassword = iamOperationManager
                .acquireTenantPassword(mcObTenant.getClusterName(),
                        mcObTenant.getTenantName(),
                        mcObTenant.getMode().getSuperUser())
                .orElse(null);
        ExceptionUtils.require(superUserPassword != null,
                ErrorCodes.MC_STANDBY_TENANT_CREDENTIAL_NOT_FOUND, mcObTenant.getTenantName());
        return superUserPassword;
    }

    /**
     * Decides from the first STANDBY tenant in the list: if it uses NETWORK transport nothing is
     * attached; otherwise, or when the list has no standby, every tenant gets its recorded log
     * backup info when one exists.
     */
    private void attachPrimaryLogBackUrl(List<TenantInfo> tenantInfoList) {
        for (TenantInfo tenant : tenantInfoList) {
            if (tenant.getRole() != TenantRole.STANDBY) {
                continue;
            }

            if (tenant.getLogTransportMode() == LogTransportMode.NETWORK) {
                return;
            }
            break;
        }
        for (TenantInfo tenant : tenantInfoList) {
            McObTenantOperationManager obTenantOperationManager =
                    OcpMultiClusterOperationManagers.tryGetMcObTenantOperationManager();
            // Each tenant is re-resolved by cluster name and tenant id to get the OCP cluster id
            // needed for the config lookup.
            McObTenant mcObTenant = obTenantOperationManager.getMcObTenant(tenant.getClusterName(), tenant.getId());
            Optional<BackupConfig> logBackupConfig =
                    mcTenantBackupHelper.getLogBackupConfig(mcObTenant.getOcpClusterId(), mcObTenant.getTenantId());
            logBackupConfig.ifPresent(backupConfig -> {
                tenant.setLogBackupInfo(LogBackupInfo.fromBackupConfig(logBackupConfig.get()));
            });
        }
    }


    /**
     * Sets each tenant's current meta status, grouped by OCP cluster so each cluster is queried
     * once with all of its tenant ids.
     */
    private void attachTenantStatus(List<TenantInfo> tenantInfoList) {
        // OCP-CLUSTER-ID -> TENANT-ID -> TENANT-INFO
        Map<Long, Map<Long, TenantInfo>> indexMap = new HashMap<>();
        for (TenantInfo tenantInfo : tenantInfoList) {
            indexMap.computeIfAbsent(tenantInfo.getOcpClusterView().getId(), t -> new HashMap<>())
                    .put(tenantInfo.getId(), tenantInfo);
        }
        for (Long ocpId : indexMap.keySet()) {
            Map<Long, TenantInfo> tenantInfoMap = indexMap.get(ocpId);
            Set<Long> tenantIdsInOcp = tenantInfoMap.keySet();
            OcpCluster ocpCluster = ocpClusterManager.getOcpCluster(ocpId);
            // Each OCP cluster's lookup runs separately through Safety.safeExecute; tenants not
            // returned keep their previous status.
            Safety.safeExecute(() -> {
                ObTenantOperationManager obTenantOperationManager =
                        OcpMultiClusterOperationManagers.getObTenantOperationManager(ocpCluster);
                List<ObTenantEntity> tenantEntityList =
                        obTenantOperationManager.getObTenantInTenantIdList(tenantIdsInOcp);
                for (ObTenantEntity entity : tenantEntityList) {
                    TenantInfo tenantInfo = tenantInfoMap.get(entity.getId());
                    if (tenantInfo != null) {
                        tenantInfo.setStatus(entity.getStatus());
                    }
                }
            });
        }
    }

    /**
     * Builds a TenantInfo from the multi-cluster tenant row, taking cluster details from the
     * primary cluster of that name and adding a basic primary entry when the tenant has primary
     * info.
     */
    private TenantInfo mapToTenantInfo(McObTenant mcObTenant) {
        TenantInfo tenantInfo = new TenantInfo();
        tenantInfo.setOcpClusterView(OcpClusterView.of(ocpClusterManager.getOcpCluster(mcObTenant.getOcpClusterId())));
        tenantInfo.setId(mcObTenant.getTenantId());
        tenantInfo.setName(mcObTenant.getTenantName());
        tenantInfo.setObTenantId(mcObTenant.getObTenantId());
        tenantInfo.setRole(mcObTenant.getRole());
        tenantInfo.setMode(mcObTenant.getMode());
        tenantInfo.setLogTransportMode(mcObTenant.getLogTransportMode());
        McObClusterOperationManager obClusterOperationManager =
                OcpMultiClusterOperationManagers.tryGetMcObClusterOperationManager();
        McObCluster mcObCluster = obClusterOperationManager
                .getPrimaryMcObClusterByName(mcObTenant.getClusterName());
        tenantInfo.setClusterId(mcObCluster.getOcpObClusterId());
        tenantInfo.setClusterName(mcObCluster.getObClusterName());
        tenantInfo.setClusterType(mcObCluster.getType());
        tenantInfo.setObClusterId(mcObCluster.getObClusterId());
        tenantInfo.setObVersion(mcObCluster.getObVersion());

        if (mcObTenant.hasPrimaryInfo()) {
            McObTenantOperationManager obTenantOperationManager =
                    OcpMultiClusterOperationManagers.tryGetMcObTenantOperationManager();
            McObTenant primaryMcObTenant = obTenantOperationManager.getMcObTenant(mcObTenant.getPrimaryTenantOcpClusterId(),
                    mcObTenant.getPrimaryTenantId());
            tenantInfo.setBasicPrimaryTenant(mapToBasicTenant(primaryMcObTenant));
        }
        return tenantInfo;
    }

    /**
     * Builds the compact primary entry; cluster details again come from the primary cluster
     * registered under the tenant's cluster name.
     */
    private BasicTenant mapToBasicTenant(McObTenant mcObTenant) {
        BasicTenant basicTenant = new BasicTenant();
        basicTenant.setTenantId(mcObTenant.getTenantId());
        basicTenant.setTenantName(mcObTenant.getTenantName());
        basicTenant.setServiceName(mcObTenant.getServiceName());
        basicTenant.setServiceNameStatus(mcObTenant.getServiceNameStatus());
        McObClusterOperationManager mcObClusterOperationManager =
                OcpMultiClusterOperationManagers.tryGetMcObClusterOperationManager();
        McObCluster mcObCluster = mcObClusterOperationManager
                .getPrimaryMcObClusterByName(mcObTenant.getClusterName());
        basicTenant.setClusterId(mcObCluster.getOcpObClusterId());
        basicTenant.setClusterName(mcObCluster.getObClusterName());
        basicTenant.setObShortVersion(mcObCluster.getObVersion());
        basicTenant.setOcpClusterId(mcObTenant.getOcpClusterId());
        basicTenant.setRole(mcObTenant.getRole());
        return basicTenant;
    }

    /**
     * Returns the tenant's key first, then, when withRelation is true, the keys of other tenants
     * in its standby relation that lack a valid name or hold a different one, compared ignoring
     * case. Example: new name "svc" with relations named "SVC" (valid) and "old" adds only the
     * "old" tenant.
     */
    private List<McTenantKey> getAlterServiceNameTenantKeys(ObTenantEntity tenant, Boolean withRelation,
            String serviceName) {
        List<McTenantKey> tenantKeyList = new ArrayList<>();
        Long currentOcpClusterId = ocpClusterManager.getCurrentOcpClusterId();
        McTenantKey mcTenantKey = new McTenantKey(currentOcpClusterId, tenant.getId());
        tenantKeyList.add(mcTenantKey);
        if (withRelation) {
            McObTenantOperationManager mcObTenantOperationManager =
                    OcpMultiClusterOperationManagers.getLeaderMcObTenantOperationManager();
            List<McObTenant> relationTenants = mcObTenantOperationManager
                    .listAllTenantsInSameStandbyRelation(tenant.getObCluster().getName(), tenant.getId());
            // The tenant itself is removed here because its key is already first in the list.
            relationTenants = relationTenants.stream()
                    .filter(t -> !McTenantKey.keyOf(t).equals(mcTenantKey))
                    .collect(Collectors.toList());
            tenantKeyList.addAll(relationTenants.stream()
                    .filter(t -> !t.hasValidServiceName() || !serviceName.equalsIgnoreCase(t.getServiceName()))
                    .map(McTenantKey::keyOf)
                    .collect(Collectors.toList()));
        }
        return tenantKeyList;
    }


}
