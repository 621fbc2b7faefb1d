/*
 * Builds and submits manual task flows for standby tenants that get logs from their primary over
 * the network: creating the standby, switching roles, and changing the log restore source. Each
 * public method first fills a Context with keys that the chained tasks read, and sometimes updates
 * the stored tenant status. It then appends tasks to a TemplateBuilder, many of them switched on
 * or off by flags computed from the parameters, and submits the built template with the context
 * through TaskInstanceManager. Tenant and cluster metadata comes from the multi-cluster operation
 * managers. Live OB state such as protection mode is read through operators created per cluster
 * name.
 */
package com.veldevel.ocp.ha.mc.operation;

import com.veldevel.ocp.common.util.StringUtils;
import com.veldevel.ocp.core.constant.ob.tenant.TenantStatus;
import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.core.mc.OcpClusterManager;
import com.veldevel.ocp.core.mc.operation.IamOperationManager;
import com.veldevel.ocp.core.mc.operation.McObClusterOperationManager;
import com.veldevel.ocp.core.mc.operation.McObTenantOperationManager;
import com.veldevel.ocp.core.mc.operation.OcpMultiClusterOperationManagers;
import com.veldevel.ocp.core.mc.operation.model.McObCluster;
import com.veldevel.ocp.core.mc.operation.model.McObTenant;
import com.veldevel.ocp.core.mc.operation.model.McTenantKey;
import com.veldevel.ocp.core.model.credential.ObJdbcSecret;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;
import com.veldevel.ocp.core.task.engine.manager.TaskInstanceManager;
import com.veldevel.ocp.core.task.engine.model.TaskInstance;
import com.veldevel.ocp.core.task.runtime.TemplateBuilder;
import com.veldevel.ocp.core.util.ExceptionUtils;
import com.veldevel.ocp.executor.internal.util.JsonUtils;
import com.veldevel.ocp.ha.mc.McObClusterOperatorFactory;
import com.veldevel.ocp.ha.mc.McObTenantAccessorFactory;
import com.veldevel.ocp.ha.mc.McStandbyTenantOperator;
import com.veldevel.ocp.ha.mc.McTenantBackupHelper;
import com.veldevel.ocp.ha.mc.McTenantOperationHelper;
import com.veldevel.ocp.obops.tenant.TenantDaoManager;
import com.veldevel.ocp.obops.tenant.TenantOperatorHelper;
import com.veldevel.ocp.obops.tenant.model.BackupConfig;
import com.veldevel.ocp.obops.tenant.param.CreateStandbyTenantParam;
import com.veldevel.ocp.obops.tenant.param.ModifyTenantLogRestoreSourceParam;
import com.veldevel.ocp.obops.tenant.param.SwitchoverObTenantParam;
import com.veldevel.ocp.obsdk.accessor.standby.model.LogTransportMode;
import com.veldevel.ocp.obsdk.operator.TenantOperator;
import com.veldevel.ocp.obsdk.operator.tenant.model.ObTenant;
import com.veldevel.ocp.obsdk.operator.tenant.model.TenantProtectionMode;
import com.veldevel.ocp.obsdk.operator.tenant.model.TenantRole;
import com.veldevel.ocp.service.task.business.mc.operation.ob.McChangeLogRestoreSourceToNetworkTask;
import com.veldevel.ocp.service.task.business.mc.operation.ob.McCreateStandbyTenantUserTask;
import com.veldevel.ocp.service.task.business.mc.operation.ob.McEnableTenantTdeTask;
import com.veldevel.ocp.service.task.business.mc.operation.ob.McModifyStandbyRecoveryDelayTask;
import com.veldevel.ocp.service.task.business.mc.operation.ob.McModifyTenantSyncDestTask;
import com.veldevel.ocp.service.task.business.mc.operation.ob.McPrepareSwitchoverTenantTask;
import com.veldevel.ocp.service.task.business.mc.operation.ob.McResetLogRestoreSourceTask;
import com.veldevel.ocp.service.task.business.mc.operation.ob.McResetSwitchoverTenantInfoTask;
import com.veldevel.ocp.service.task.business.mc.operation.ob.McRestoreStandbyTenantTask;
import com.veldevel.ocp.service.task.business.mc.operation.ob.McSwitchoverToPrimaryTenantTask;
import com.veldevel.ocp.service.task.business.mc.operation.ob.McSwitchoverUpdateTenantRoleTask;
import com.veldevel.ocp.service.task.business.mc.operation.ob.McUpdateLogRestoreSourceTask;
import com.veldevel.ocp.service.task.business.mc.operation.ob.McWaitRelationTenantsAccessibleTask;
import com.veldevel.ocp.service.task.business.tenant.CheckPrimaryTenantLogBackupTask;
import com.veldevel.ocp.service.task.business.tenant.CheckTenantLogTransportStatusTask;
import com.veldevel.ocp.service.task.business.tenant.CreateResourcePoolTask;
import com.veldevel.ocp.service.task.business.tenant.CreateStandbyTenantTask;
import com.veldevel.ocp.service.task.business.tenant.CreateTenantServiceNameTask;
import com.veldevel.ocp.service.task.business.tenant.EnableTenantArbitrationTask;
import com.veldevel.ocp.service.task.business.tenant.PrepareCreateTenantTask;
import com.veldevel.ocp.service.task.business.tenant.PrepareOperateTenantTask;
import com.veldevel.ocp.service.task.business.tenant.SetContinuousRecoveryTask;
import com.veldevel.ocp.service.task.business.tenant.SetObTenantParametersTask;
import com.veldevel.ocp.service.task.business.tenant.SetUnknownTypeParamsTask;
import com.veldevel.ocp.service.task.business.tenant.SwitchoverToStandbyTenantTask;
import com.veldevel.ocp.service.task.business.tenant.SyncTenantDataDiskQuotaTask;
import com.veldevel.ocp.service.task.business.tenant.SyncTenantInfoTask;
import com.veldevel.ocp.service.task.business.tenant.UpdateTenantStatusTask;
import com.veldevel.ocp.service.task.business.tenant.WaitObTenantAccessibleTask;
import com.veldevel.ocp.service.task.business.tenant.WaitRestoreStandbyTenantSuccessTask;
import com.veldevel.ocp.service.task.business.tenant.WaitTenantChangeArbitrationTask;
import com.veldevel.ocp.service.task.util.BackupConfigContextUtils;

import jakarta.annotation.Resource;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;

@Slf4j
public class McNetworkStandbyTenantOperator implements McStandbyTenantOperator {

    @Resource
    private TenantOperatorHelper tenantOperatorHelper;

    @Resource
    private McTenantOperationHelper mcTenantOperationHelper;

    @Resource
    private McTenantBackupHelper mcTenantBackupHelper;

    @Resource
    private TaskInstanceManager taskInstanceManager;

    @Resource
    private TenantDaoManager tenantDaoManager;

    @Resource
    private OcpClusterManager ocpClusterManager;

    /**
     * Creates tenant accessors with explicit credentials; in this class it is used only to test
     * whether the given STANDBYRO password can open an accessor.
     */
    @Resource
    private McObTenantAccessorFactory mcObTenantAccessorFactory;

    /**
     * Creates operators by OB cluster name, used here to read the live tenant state, such as
     * protection mode, of primaries and standbys.
     */
    @Resource
    private McObClusterOperatorFactory mcObClusterOperatorFactory;

    /**
     * Chooses between direct creation and restore from backup, records that choice and the backup
     * configuration in the context, then submits one task chain whose optional steps follow those
     * decisions.
     */
    @Override
    public TaskInstance createStandbyTenant(Long clusterId, Long tenantId, CreateStandbyTenantParam param) {
        log.info("Create standby tenant with network, cluster:{}, name:{}", clusterId, param.getName());
        // The base context comes from the shared helper. The TDE and synchronous-standby flags
        // computed below read keys set by that helper or by the STANDBYRO handling.
        Context context = tenantOperatorHelper.buildCreateStandbyContext(clusterId, tenantId, param);

        // The primary is read through the leader's manager by param.getPrimaryOcpClusterId(), so
        // it may belong to another OCP cluster.
        McObTenantOperationManager mcObTenantOperationManager = OcpMultiClusterOperationManagers.getLeaderMcObTenantOperationManager();
        McObTenant primary = mcObTenantOperationManager.getMcObTenant(param.getPrimaryOcpClusterId(),
                param.getPrimaryTenantId());

        // A null delay leaves recovery delay untouched, with no context key and no
        // McModifyStandbyRecoveryDelayTask. A delay of 0 is still written and applied. Only a
        // positive delay also records the primary key and adds the primary log backup check: 0
        // sets one key, 60 sets both.
        boolean configureRecoveryDelay = param.getRecoveryDelaySeconds() != null;
        if (configureRecoveryDelay) {
            context.put(ContextKey.RECOVERY_DELAY_SECONDS, param.getRecoveryDelaySeconds());
        }
        if (configureRecoveryDelay && param.getRecoveryDelaySeconds() > 0) {
            context.put(ContextKey.MC_PRIMARY_TENANT_KEY_ID, JsonUtils.toJsonString(McTenantKey.keyOf(primary)));
        }

        // This single flag switches both the enable-arbitration task and the wait-for-arbitration
        // task near the end of the chain.
        boolean enableArbitration = param.getEnableArbitration();
        boolean directlyCreate = false;
        BackupConfig config = BackupConfig.fromParam(param.getBackupConfig());
        // Boolean.TRUE.equals treats a null answer from the helper as incomplete logs, which sends
        // creation down the restore path.
        boolean logComplete = Boolean.TRUE.equals(mcTenantOperationHelper.isTenantLogComplete(primary));
        // Forced direct creation is accepted only when no backup config was given, no restore was
        // requested and the primary's logs are complete. That is exactly when the automatic choice
        // below would already pick direct creation.
        if (param.forceDirectlyCreateNetworkStandby()) {
            ExceptionUtils.require((config == null && !param.restoreNetworkStandby() && logComplete),
                    ErrorCodes.OB_STANDBY_TENANT_NETWORK_DIRECT_CREATE_NOT_SUPPORTED, primary.getTenantName());
        }
        // logConfig starts as the user-supplied config, so a supplied config serves both as the
        // restore source and as the log backup storage that is saved below.
        BackupConfig logConfig = config;
        if (config == null) {
            // Direct creation needs no backup. For example, no restore requested with complete
            // logs gives true, while a restore request or incomplete logs gives false and loads
            // the primary's remote backup and log backup configs.
            directlyCreate = !param.restoreNetworkStandby() && logComplete;
            if (!directlyCreate) {
                config = mcTenantBackupHelper.getRemoteTenantBackupConfig(primary);
                // On the restore path both configs are required. A missing one fails the request
                // before any status change or task submission.
                ExceptionUtils.require(config != null, ErrorCodes.OB_STANDBY_TENANT_LOG_BACKUP_CONFIG_NOT_SET,
                        tenantId);
                logConfig = mcTenantBackupHelper.getLogBackupConfig(param.getPrimaryOcpClusterId(),
                        param.getPrimaryTenantId()).orElse(null);
                ExceptionUtils.require(logConfig != null, ErrorCodes.OB_STANDBY_TENANT_LOG_BACKUP_CONFIG_NOT_SET,
                        tenantId);
                // The log backup config is put into the context only on this automatic restore
                // path; a user-supplied config is not written under this key.
                BackupConfigContextUtils.putLogBackupConfig(context, logConfig);
            }
        } else {
            // A user-supplied config is marked as custom storage before it is serialized into the
            // context below.
            config.setUseCustomStorage(true);
        }
        // Both the automatic restore path and a user-supplied config reach this block. It
        // serializes the restore config and saves the primary's log backup storage info, and both
        // happen before the task is submitted.
        if (!directlyCreate) {
            context.put(ContextKey.BACKUP_CONFIG_JSON, JsonUtils.unsafeToJsonString(config));
            mcTenantBackupHelper.saveLogBackupStorageInfo(
                    param.getPrimaryOcpClusterId(), param.getPrimaryTenantId(), logConfig);
        }
        // STANDBYRO handling runs only for a non-empty password; otherwise no credential is probed
        // or stored.
        if (StringUtils.isNotEmpty(param.getStandbyROPassword())) {
            buildCustomStandbyROPasswordContext(tenantId, primary, param.getStandbyROPassword(), context);
        }
        // These flags are computed after the STANDBYRO helper, because that helper may add the
        // synchronous standby key.
        boolean modifySyncDest = context.contains(ContextKey.MC_SYNCHRONOUS_STANDBY_TENANT_KEY);
        boolean enableTde = context.contains(ContextKey.TENANT_TDE_METHOD);

        // Order of steps: resources, relation users and accessibility come first, then the restore
        // source of other standbys, then creation or restore of this tenant and continuous
        // recovery. Log transport checks, sync, TDE, parameters and arbitration follow, and the
        // status update comes last.
        TemplateBuilder templateBuilder = new TemplateBuilder().name("Create network standby tenant");
        // McUpdateLogRestoreSourceTask is bound to the MC_TENANT_KEY_IDS list. It is enabled only
        // when a restore target map is present, which the STANDBYRO helper puts only after a
        // failed password probe that found other network standbys. CreateStandbyTenantTask and the
        // two restore tasks are mutually exclusive through directlyCreate.
        templateBuilder
                .andThen(new PrepareCreateTenantTask())
                .andThen(new CreateResourcePoolTask())
                .andThen(new McCreateStandbyTenantUserTask())
                .andThen(new McWaitRelationTenantsAccessibleTask())
                .andThen(new McUpdateLogRestoreSourceTask(), ContextKey.MC_TENANT_KEY_IDS,
                        context.contains(ContextKey.MC_TENANT_KEY_RESTORE_TARGET_MAP_JSON))
                .andThen(new McModifyTenantSyncDestTask(), modifySyncDest)
                .andThen(new CreateStandbyTenantTask(), directlyCreate)
                .andThen(new McRestoreStandbyTenantTask(), !directlyCreate)
                .andThen(new WaitRestoreStandbyTenantSuccessTask(), !directlyCreate)
                .andThen(new WaitObTenantAccessibleTask())
                .andThen(new SetContinuousRecoveryTask())
                .andThen(new McChangeLogRestoreSourceToNetworkTask(), !directlyCreate)
                .andThen(new CheckPrimaryTenantLogBackupTask(), configureRecoveryDelay &&
                        param.getRecoveryDelaySeconds() > 0)
                .andThen(new McModifyStandbyRecoveryDelayTask(), configureRecoveryDelay)
                .andThen(new CheckTenantLogTransportStatusTask())
                .andThen(new CreateTenantServiceNameTask(), StringUtils.isNotEmpty(param.getServiceName()))
                .andThen(new SyncTenantInfoTask())
                .andThen(new SyncTenantDataDiskQuotaTask())
                .andThen(new McEnableTenantTdeTask(), ContextKey.MC_ENABLE_TDE_TENANT_KEYS, enableTde)
                .andThen(new SetObTenantParametersTask())
                .andThen(new SetUnknownTypeParamsTask())
                .andThen(new EnableTenantArbitrationTask(), enableArbitration)
                .andThen(new WaitTenantChangeArbitrationTask(), enableArbitration)
                .andThen(new UpdateTenantStatusTask());

        log.info("Success to build create standby tenant task");
        // Tasks see only what is in the context at this point; everything they need has to be put
        // in above.
        return taskInstanceManager.submitManualTask(templateBuilder.build(), context);
    }

    /**
     * Swaps roles between this cluster's primary tenant and the chosen standby in network mode.
     * When the primary runs in a strong-sync protection mode, the synchronous standby setup is
     * carried over.
     */
    @Override
    public TaskInstance switchoverObTenant(Long tenantId, SwitchoverObTenantParam param) {
        TemplateBuilder builder = new TemplateBuilder().name("Switchover ob tenant for network mode");

        // The helper builds the base switchover context for NETWORK mode; this method adds only
        // the protection-mode keys.
        Context context = mcTenantOperationHelper.buildSwitchoverContext(tenantId, param, LogTransportMode.NETWORK);
        boolean inStrongSync = false;
        // The primary is looked up in the current OCP cluster, so this call has to run on the
        // cluster that holds the primary tenant.
        Long currentOcpClusterId = ocpClusterManager.getCurrentOcpClusterId();
        McObTenantOperationManager mcObTenantOperationManager = OcpMultiClusterOperationManagers.getLeaderMcObTenantOperationManager();
        McObTenant primaryTenant = mcObTenantOperationManager.getMcObTenant(currentOcpClusterId,
                tenantId);
        // Protection mode is read from the live OB tenant through a cluster operator, not from the
        // stored metadata.
        TenantOperator primaryTenantOperator =
                mcObClusterOperatorFactory.createObOperator(primaryTenant.getClusterName()).tenant();
        ObTenant primaryObTenant = primaryTenantOperator.getTenant(primaryTenant.getObTenantId());

        // Only a strong-sync primary causes the standby to be checked. If the standby is also
        // strong-sync, the primary's mode becomes the target. Otherwise the target falls back to
        // MAXIMUM_PERFORMANCE; for example, a standby with a null protection mode gives
        // MAXIMUM_PERFORMANCE.
        if (primaryObTenant.getProtectionMode() != null && primaryObTenant.getProtectionMode().isInStrongSync()) {
            inStrongSync = true;
            McObTenant standbyTenant = mcObTenantOperationManager.getMcObTenant(param.getStandbyOcpClusterId(),
                    param.getStandbyTenantId());
            TenantOperator standbyTenantOperator =
                    mcObClusterOperatorFactory.createObOperator(standbyTenant.getClusterName()).tenant();
            ObTenant standbyObTenant = standbyTenantOperator.getTenant(standbyTenant.getObTenantId());
            if (standbyObTenant.getProtectionMode() != null && standbyObTenant.getProtectionMode().isInStrongSync()) {
                context.put(ContextKey.TARGET_PROTECTION_MODE, primaryObTenant.getProtectionMode().getValue());
            } else {
                context.put(ContextKey.TARGET_PROTECTION_MODE, TenantProtectionMode.MAXIMUM_PERFORMANCE.getValue());
            }
            // The standby key is recorded in both strong-sync outcomes. inStrongSync then adds
            // McModifyTenantSyncDestTask after the switchover-to-primary step.
            context.put(ContextKey.MC_SYNCHRONOUS_STANDBY_TENANT_KEY, JsonUtils.toJsonString(McTenantKey.keyOf(standbyTenant)));
        }
        // The stored status changes here, before the task instance exists, rather than inside the
        // flow.
        tenantDaoManager.updateStatus(tenantId, TenantStatus.SWITCHOVER);

        // The switch to standby runs before the restore source update and the switch to primary.
        // The sync destination, restore source reset, role update and cleanup follow in that
        // order, and the restore source update is always included here.
        builder
                .andThen(new McPrepareSwitchoverTenantTask())
                .andThen(new McCreateStandbyTenantUserTask())
                .andThen(new McWaitRelationTenantsAccessibleTask())
                .andThen(new SwitchoverToStandbyTenantTask())
                .andThen(new McUpdateLogRestoreSourceTask(), ContextKey.MC_TENANT_KEY_IDS)
                .andThen(new McSwitchoverToPrimaryTenantTask())
                .andThen(new McModifyTenantSyncDestTask(), inStrongSync)
                .andThen(new McResetLogRestoreSourceTask())
                .andThen(new McSwitchoverUpdateTenantRoleTask())
                .andThen(new McResetSwitchoverTenantInfoTask());

        return taskInstanceManager.submitManualTask(builder.build(), context);
    }

    /**
     * Points one standby tenant of the current cluster at a new source tenant. The full context is
     * built here rather than by a helper.
     */
    @Override
    public TaskInstance modifyRestoreSource(Long tenantId, ModifyTenantLogRestoreSourceParam param) {
        Long currentOcpClusterId = ocpClusterManager.getCurrentOcpClusterId();
        McTenantKey tenantKey = new McTenantKey(currentOcpClusterId, tenantId);
        // The map has one entry: the formatted standby key mapped to the new source key. This is
        // the same shape the STANDBYRO helper builds for several tenants.
        Map<String, McTenantKey> restoreTenantMap = Map.of(tenantKey.format(), new McTenantKey(
                param.getSourceTenantOcpClusterId(), param.getSourceTenantId()));
        Context context = new Context();
        context.put(ContextKey.TENANT_ID, tenantId);
        // A positive delay adds CheckPrimaryTenantLogBackupTask and records the source as primary.
        // A null delay or 0 skips both, but 0 is still written as RECOVERY_DELAY_SECONDS below.
        boolean checkLogBackup = param.getRecoveryDelaySeconds() != null && param.getRecoveryDelaySeconds() > 0;
        if (checkLogBackup) {
            context.put(ContextKey.MC_PRIMARY_TENANT_KEY_ID, JsonUtils.toJsonString(
                    new McTenantKey(param.getSourceTenantOcpClusterId(), param.getSourceTenantId())));
        }
        // NORMAL is stored as the target status in the context, while the stored status is set to
        // OPERATING before submission.
        context.put(ContextKey.TARGET_TENANT_STATUS, TenantStatus.NORMAL.name());
        context.put(ContextKey.MC_TENANT_KEY_RESTORE_TARGET_MAP_JSON, JsonUtils.toJsonString(restoreTenantMap));
        context.putList(ContextKey.MC_TENANT_KEY_IDS, Collections.singletonList(JsonUtils.toJsonString(tenantKey)));
        // The transport mode is taken from the caller's parameter rather than fixed to NETWORK;
        // its name is stored in the context.
        context.put(ContextKey.LOG_TRANSPORT_MODE, param.getLogTransportMode().name());
        if (param.getRecoveryDelaySeconds() != null) {
            context.put(ContextKey.RECOVERY_DELAY_SECONDS, param.getRecoveryDelaySeconds());
        }
        tenantDaoManager.updateStatus(tenantId, TenantStatus.OPERATING);

        // MC_TENANT_KEY_IDS holds only this tenant, so the restore source update in this chain
        // acts on that one standby.
        TemplateBuilder builder = new TemplateBuilder().name("Modify standby tenant log restore source")
                .andThen(new PrepareOperateTenantTask())
                .andThen(new McCreateStandbyTenantUserTask())
                .andThen(new McWaitRelationTenantsAccessibleTask())
                .andThen(new CheckPrimaryTenantLogBackupTask(), checkLogBackup)
                .andThen(new McUpdateLogRestoreSourceTask(), ContextKey.MC_TENANT_KEY_IDS)
                .andThen(new UpdateTenantStatusTask());

        return taskInstanceManager.submitManualTask(builder.build(), context);
    }

    /**
     * Probes the primary with the given STANDBYRO password. If the probe works, the password is
     * saved as a credential on the relation's root primary. If it fails, the context is prepared
     * so the creation flow re-points other network standbys and, under strong sync, records the
     * synchronous standby.
     */
    private void buildCustomStandbyROPasswordContext(Long standbyTenantId, McObTenant primary,
            String standbyROPassword, Context context) {
        boolean correctPassword = false;
        // Any exception from creating the accessor counts as a rejected password; the accessor
        // returned is not kept.
        try {
            mcObTenantAccessorFactory.createObAccessor(primary.getOcpClusterId(), primary.getTenantId(),
                    "STANDBYRO", standbyROPassword);
            correctPassword = true;
        } catch (Exception ex) {
            log.info("StandbyRO password input by user is not correct, will modify StandbyRO password to it");
        }
        if (correctPassword) {
            log.info("Create or replace correct STANDBYRO password to vault");
            McObTenantOperationManager tenantOperationManager = OcpMultiClusterOperationManagers
                    .getMcObTenantOperationManagerPreferLeader();
            // The credential is stored for the root primary of the relation, found from the given
            // primary, not for that primary itself.
            McObTenant rootPrimaryTenant = tenantOperationManager.findRootPrimaryTenant(primary);
            createStandbyROCredential(rootPrimaryTenant, standbyROPassword);
        } else {
            // password is wrong: reset it and re-point the network standby tenants of the relation
            context.put(ContextKey.LOG_TRANSPORT_MODE, LogTransportMode.NETWORK.name());
            // The username and the new password travel only through the context; nothing is
            // written to the credential store on this path.
            context.put(ContextKey.STANDBY_TENANT_READONLY_USERNAME, "STANDBYRO");
            context.put(ContextKey.STANDBY_TENANT_READONLY_PASSWORD, standbyROPassword);
            // Only other network-mode standbys of the relation are re-pointed. An empty result
            // leaves MC_TENANT_KEY_IDS and the restore map unset, which keeps
            // McUpdateLogRestoreSourceTask out of the creation chain.
            List<McObTenant> changeRestoreSourceTenants = buildChangeRestoreSourceTenants(standbyTenantId, primary);
            if (CollectionUtils.isNotEmpty(changeRestoreSourceTenants)) {
                context.putList(ContextKey.MC_TENANT_KEY_IDS,
                        changeRestoreSourceTenants.stream().map(t -> JsonUtils.toJsonString(McTenantKey.keyOf(t)))
                                .toList());
                // Each tenant's formatted key maps to its own McTenantKey.primaryKeyOf.
                // Collectors.toMap throws IllegalStateException if two tenants format to the same
                // key.
                Map<String, McTenantKey> restoreSourceMap = changeRestoreSourceTenants.stream().collect(
                        Collectors.toMap(t -> McTenantKey.keyOf(t).format(), McTenantKey::primaryKeyOf));
                context.put(ContextKey.MC_TENANT_KEY_RESTORE_TARGET_MAP_JSON, JsonUtils.toJsonString(restoreSourceMap));
            }
            McObTenantOperationManager tenantOperationManager = OcpMultiClusterOperationManagers
                    .getMcObTenantOperationManagerPreferLeader();
            // The root primary is looked up again by cluster name and tenant id. If it is itself a
            // standby, the strong-sync check is skipped and the method returns with the keys
            // already set.
            McObTenant rootPrimary = tenantOperationManager
                    .findRootPrimaryTenant(primary.getClusterName(), primary.getTenantId());
            if (rootPrimary.getRole().equals(TenantRole.STANDBY)) {
                return;
            }
            TenantOperator tenantOperator =
                    mcObClusterOperatorFactory.createObOperator(rootPrimary.getClusterName()).tenant();
            ObTenant tenant = tenantOperator.getTenant(rootPrimary.getObTenantId());
            if (tenant.getProtectionLevel() != null && tenant.getProtectionMode().getLevel().isInStrongSync()) {
                // check strong sync tenant exists
                List<McObTenant> standbyTenants = tenantOperationManager.listMcObTenantByPrimaryTenant(
                        rootPrimary.getOcpClusterId(), rootPrimary.getTenantId());
                // Each direct standby of the root primary is checked against its live OB state,
                // and the first one in strong sync is chosen.
                McObTenant strongSyncTenant = standbyTenants.stream().filter(standby -> {
                    TenantOperator operator =
                            mcObClusterOperatorFactory.createObOperator(standby.getClusterName()).tenant();
                    ObTenant standbyTenant = operator.getTenant(standby.getObTenantId());
                    return standbyTenant.getProtectionLevel() != null &&
                            standbyTenant.getProtectionLevel().isInStrongSync();
                }).findFirst().orElse(null);
                // A strong-sync root primary without a strong-sync standby fails the request
                // before any task is submitted.
                ExceptionUtils.require(strongSyncTenant != null,
                        ErrorCodes.OB_STANDBY_STRONG_SYNC_STANDBY_TENANT_NOT_FOUND, rootPrimary.getTenantName());
                // This writes the same direct-primary key that a positive recovery delay writes.
                // The synchronous standby key then makes modifySyncDest true in
                // createStandbyTenant.
                context.put(ContextKey.MC_PRIMARY_TENANT_KEY_ID, JsonUtils.toJsonString(McTenantKey.keyOf(primary)));
                context.put(ContextKey.MC_SYNCHRONOUS_STANDBY_TENANT_KEY,
                        JsonUtils.toJsonString(McTenantKey.keyOf(strongSyncTenant)));
            }

        }
    }

    /**
     * Lists every tenant in the primary's standby relation and keeps those that have a primary,
     * are not the standby being created and use NETWORK transport. For example, a relation with
     * the root primary, the new standby and one standby in another mode gives an empty list.
     */
    private List<McObTenant> buildChangeRestoreSourceTenants(Long standbyTenantId, McObTenant primary) {
        Long currentOcpClusterId = ocpClusterManager.getCurrentOcpClusterId();
        // The new standby is keyed in the current OCP cluster, so a tenant with the same id in
        // another OCP cluster is not excluded.
        McTenantKey standbyTenantKey = new McTenantKey(currentOcpClusterId, standbyTenantId);
        McObTenantOperationManager operationManager = OcpMultiClusterOperationManagers
                .getMcObTenantOperationManagerPreferLeader();
        List<McObTenant> mcObTenants = operationManager
                .listAllTenantsInSameStandbyRelation(primary.getClusterName(), primary.getTenantId());
        return mcObTenants.stream()
                .filter(t -> t.getPrimaryTenantId() != null
                        && !McTenantKey.keyOf(t).equals(standbyTenantKey)
                        && t.getLogTransportMode() == LogTransportMode.NETWORK)
                .toList();
    }


    /**
     * Saves the STANDBYRO username and password as an OB JDBC secret through the IAM manager of
     * the tenant's own OCP cluster.
     */
    private void createStandbyROCredential(McObTenant tenant, String password) {
        log.info("Begin to create ob credential for tenant:{}", tenant.getTenantName());
        IamOperationManager iamOperationManager =
                OcpMultiClusterOperationManagers.getIamOperationManager(tenant.getOcpClusterId());
        McObClusterOperationManager mcObClusterOperationManager =
                OcpMultiClusterOperationManagers.getLeaderMcObClusterOperationManager();
        // The primary OB cluster with the tenant's cluster name supplies the OCP-side cluster id
        // that the secret records.
        McObCluster cluster =
                mcObClusterOperationManager.getPrimaryMcObClusterByName(tenant.getClusterName());
        ObJdbcSecret jdbcSecret = ObJdbcSecret.builder()
                .tenantId(tenant.getTenantId())
                .clusterId(cluster.getOcpObClusterId())
                .clusterName(tenant.getClusterName())
                .tenantName(tenant.getTenantName())
                .username("STANDBYRO")
                .password(password).build();
        iamOperationManager.saveObCredential(jdbcSecret);
        log.info("Success to create ob credential for tenant:{}", tenant.getTenantName());
    }
}
