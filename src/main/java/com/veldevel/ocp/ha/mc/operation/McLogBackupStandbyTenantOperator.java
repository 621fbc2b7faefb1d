/*
 * Builds and submits task workflows for standby tenants that take the primary's logs through log
 * backup storage: creating a standby by restoring it, switching roles between a primary and a
 * standby, and changing a standby's log restore source. Each public method fills a Context with
 * the backup config serialized as JSON, multi-cluster tenant keys and flags. Where the method
 * needs it, it sets the tenant's status in the metadata store. It then chains tasks with a
 * TemplateBuilder and submits the template with that context as a manual task. Remote primary or
 * standby tenants are looked up through the leader multi-cluster tenant operation manager.
 */
package com.veldevel.ocp.ha.mc.operation;

import com.veldevel.ocp.common.util.StringUtils;
import com.veldevel.ocp.core.constant.ob.tenant.TenantStatus;
import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.core.mc.OcpClusterManager;
import com.veldevel.ocp.core.mc.operation.McObClusterOperationManager;
import com.veldevel.ocp.core.mc.operation.McObTenantOperationManager;
import com.veldevel.ocp.core.mc.operation.OcpMultiClusterOperationManagers;
import com.veldevel.ocp.core.mc.operation.model.McObCluster;
import com.veldevel.ocp.core.mc.operation.model.McObTenant;
import com.veldevel.ocp.core.mc.operation.model.McTenantKey;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObTenantEntity;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;
import com.veldevel.ocp.core.task.engine.manager.TaskInstanceManager;
import com.veldevel.ocp.core.task.engine.model.TaskInstance;
import com.veldevel.ocp.core.task.runtime.TemplateBuilder;
import com.veldevel.ocp.core.util.ExceptionUtils;
import com.veldevel.ocp.executor.internal.util.JsonUtils;
import com.veldevel.ocp.ha.mc.McStandbyTenantOperator;
import com.veldevel.ocp.ha.mc.McTenantBackupHelper;
import com.veldevel.ocp.ha.mc.McTenantOperationHelper;
import com.veldevel.ocp.obops.tenant.TenantDaoManager;
import com.veldevel.ocp.obops.tenant.TenantOperatorHelper;
import com.veldevel.ocp.obops.tenant.model.BackupConfig;
import com.veldevel.ocp.obops.tenant.param.CreateStandbyTenantParam;
import com.veldevel.ocp.obops.tenant.param.ModifyTenantLogRestoreSourceParam;
import com.veldevel.ocp.obops.tenant.param.SwitchoverObTenantParam;
import com.veldevel.ocp.obops.util.BackupUtils;
import com.veldevel.ocp.obsdk.accessor.standby.model.LogTransportMode;
import com.veldevel.ocp.obsdk.util.ObSdkUtils;
import com.veldevel.ocp.service.task.business.mc.operation.ob.McEnableTenantTdeTask;
import com.veldevel.ocp.service.task.business.mc.operation.ob.McPrepareSwitchoverTenantTask;
import com.veldevel.ocp.service.task.business.mc.operation.ob.McResetLogRestoreSourceTask;
import com.veldevel.ocp.service.task.business.mc.operation.ob.McResetSwitchoverTenantInfoTask;
import com.veldevel.ocp.service.task.business.mc.operation.ob.McRestoreStandbyTenantTask;
import com.veldevel.ocp.service.task.business.mc.operation.ob.McSetLogBackupDestTask;
import com.veldevel.ocp.service.task.business.mc.operation.ob.McStartTenantLogBackupTask;
import com.veldevel.ocp.service.task.business.mc.operation.ob.McSwitchoverToPrimaryTenantTask;
import com.veldevel.ocp.service.task.business.mc.operation.ob.McSwitchoverUpdateTenantRoleTask;
import com.veldevel.ocp.service.task.business.mc.operation.ob.McUpdateLogRestoreSourceTask;
import com.veldevel.ocp.service.task.business.tenant.CheckTenantLogTransportStatusTask;
import com.veldevel.ocp.service.task.business.tenant.CreateResourcePoolTask;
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
import com.veldevel.ocp.service.task.business.tenant.WaitLogBackupFinishedTask;
import com.veldevel.ocp.service.task.business.tenant.WaitObTenantAccessibleTask;
import com.veldevel.ocp.service.task.business.tenant.WaitRestoreStandbyTenantSuccessTask;
import com.veldevel.ocp.service.task.business.tenant.WaitTenantChangeArbitrationTask;
import com.veldevel.ocp.service.task.util.BackupConfigContextUtils;

import jakarta.annotation.Resource;

import java.util.Collections;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.transaction.annotation.Transactional;

/**
 * Standby tenant operator for log backup transport; each operation returns the submitted
 * TaskInstance rather than waiting for the work to finish.
 */
@Slf4j
public class McLogBackupStandbyTenantOperator implements McStandbyTenantOperator {

    @Resource
    private TenantOperatorHelper tenantOperatorHelper;

    @Resource
    private McTenantBackupHelper mcTenantBackupHelper;

    @Resource
    private TenantDaoManager tenantDaoManager;

    @Resource
    private TaskInstanceManager taskInstanceManager;

    /**
     * Supplies the switchover context, built for LogTransportMode.LOG_BACKUP.
     */
    @Resource
    private McTenantOperationHelper mcTenantOperationHelper;

    /**
     * Gives the id of the OCP cluster this code runs in, used as the cluster half of local tenant
     * keys.
     */
    @Resource
    private OcpClusterManager ocpClusterManager;

    /**
     * Works out which backup and log backup configs to use, from the caller or from the primary
     * tenant, and stores them. It then adds optional recovery-delay entries to the context and
     * submits a restore-based creation template whose optional steps depend on the parameters and
     * the OB version.
     */
    @Override
    public TaskInstance createStandbyTenant(Long clusterId, Long tenantId, CreateStandbyTenantParam param) {
        log.info("Begin to create standby tenant with backup, cluster:{}, name:{}", clusterId, param.getName());

        Context context = tenantOperatorHelper.buildCreateStandbyContext(clusterId, tenantId, param);
        BackupConfig config = BackupConfig.fromParam(param.getBackupConfig());
        // When the caller supplies a config, the same object serves as the log backup config that
        // is saved for the primary below.
        BackupConfig logConfig = config;
        McObTenantOperationManager mcObTenantOperationManager =
                OcpMultiClusterOperationManagers.getLeaderMcObTenantOperationManager();
        McObTenant primary = mcObTenantOperationManager
                .getMcObTenant(param.getPrimaryOcpClusterId(), param.getPrimaryTenantId());
        // With no config in the request, both the full backup config and the log backup config
        // come from the primary tenant, and a missing one fails with
        // OB_STANDBY_TENANT_LOG_BACKUP_CONFIG_NOT_SET.
        if (config == null) {
            config = mcTenantBackupHelper.getRemoteTenantBackupConfig(primary);
            ExceptionUtils.require(config != null, ErrorCodes.OB_STANDBY_TENANT_LOG_BACKUP_CONFIG_NOT_SET,
                    new Object[] {tenantId});
            logConfig = mcTenantBackupHelper.getLogBackupConfig(param.getPrimaryOcpClusterId(),
                    param.getPrimaryTenantId()).orElse(null);
            ExceptionUtils.require(logConfig != null, ErrorCodes.OB_STANDBY_TENANT_LOG_BACKUP_CONFIG_NOT_SET,
                    new Object[] {tenantId});
            // Only this branch puts a separate log backup config into the context; a
            // caller-supplied config travels only as BACKUP_CONFIG_JSON.
            BackupConfigContextUtils.putLogBackupConfig(context, logConfig);
        } else {
            // Marks a caller-supplied config as custom storage before it is serialized, so the
            // flag is part of the JSON.
            config.setUseCustomStorage(true);
        }

        context.put(ContextKey.BACKUP_CONFIG_JSON, JsonUtils.unsafeToJsonString(config));
        // Whether a delay was given also decides below whether McUpdateLogRestoreSourceTask is
        // added to the template.
        boolean configureRecoveryDelay = param.getRecoveryDelaySeconds() != null;
        if (configureRecoveryDelay) {
            Long currentOcpClusterId = ocpClusterManager.getCurrentOcpClusterId();
            // The new standby is keyed by the current OCP cluster plus the standby tenant id,
            // while the primary key comes entirely from the request.
            McTenantKey standbyKey = new McTenantKey(currentOcpClusterId, tenantId);
            McTenantKey primaryKey = new McTenantKey(param.getPrimaryOcpClusterId(), param.getPrimaryTenantId());
            context.put(ContextKey.RECOVERY_DELAY_SECONDS, param.getRecoveryDelaySeconds());
            context.put(ContextKey.LOG_TRANSPORT_MODE, LogTransportMode.LOG_BACKUP.name());
            // Maps the formatted standby key to the primary key; for example a standby (cluster 1,
            // tenant 1001) restoring from (cluster 2, tenant 1002) gives one entry from cluster
            // 1/tenant 1001's formatted key to the key object for cluster 2/tenant 1002.
            context.put(ContextKey.MC_TENANT_KEY_RESTORE_TARGET_MAP_JSON,
                    JsonUtils.toJsonString(Map.of(standbyKey.format(), primaryKey)));
            // A one-element list holding the standby key as JSON; the template names this context
            // key with McUpdateLogRestoreSourceTask.
            context.putList(ContextKey.MC_TENANT_KEY_IDS, Collections.singletonList(JsonUtils.toJsonString(standbyKey)));
        }

        // The tenant record is read here only to get its OB cluster version.
        ObTenantEntity tenant = tenantDaoManager.nullSafeGetTenant(tenantId);
        // Stores log backup storage info against the primary tenant, using either the caller's
        // config or the one read from the primary.
        mcTenantBackupHelper.saveLogBackupStorageInfo(param.getPrimaryOcpClusterId(),
                param.getPrimaryTenantId(), logConfig);

        boolean enableArbitration = param.getEnableArbitration();
        // CheckTenantLogTransportStatusTask is added only when the cluster version is after
        // 4.2.0.0.
        boolean after420 = ObSdkUtils.versionAfter(tenant.getObCluster().getObVersion(), "4.2.0.0");
        // TDE is enabled only if the context built from the request already holds a TDE method.
        boolean enableTde = context.contains(ContextKey.TENANT_TDE_METHOD);
        // The restore must finish and the tenant become accessible before continuous recovery and
        // the optional restore-source update run. Service name, TDE and arbitration steps are
        // added only when requested, and the status update always comes last.
        TemplateBuilder templateBuilder = new TemplateBuilder()
                .name("Create log backup standby tenant")
                .andThen(new PrepareCreateTenantTask())
                .andThen(new CreateResourcePoolTask())
                .andThen(new McRestoreStandbyTenantTask())
                .andThen(new WaitRestoreStandbyTenantSuccessTask())
                .andThen(new WaitObTenantAccessibleTask())
                .andThen(new SetContinuousRecoveryTask())
                .andThen(new McUpdateLogRestoreSourceTask(), ContextKey.MC_TENANT_KEY_IDS, configureRecoveryDelay)
                .andThen(new CheckTenantLogTransportStatusTask(), after420)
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
        return taskInstanceManager.submitManualTask(templateBuilder.build(), context);
    }

    /**
     * Resolves the standby tenant and its log backup config, marks the local tenant as in
     * switchover, and submits a template that swaps the roles. The template can optionally start
     * log backup on the standby first.
     */
    @Override
    public TaskInstance switchoverObTenant(Long tenantId, SwitchoverObTenantParam param) {
        TemplateBuilder builder = new TemplateBuilder().name("Switchover ob tenant for log backup mode");
        // Read as a primitive here and used as the condition for the two log backup setup steps.
        boolean startLogBackup = param.getStartLogBackup();

        Context context = mcTenantOperationHelper
                .buildSwitchoverContext(tenantId, param, LogTransportMode.LOG_BACKUP);
        McObTenantOperationManager mcObTenantOperationManager = OcpMultiClusterOperationManagers
                .getLeaderMcObTenantOperationManager();
        McObTenant standby = mcObTenantOperationManager
                .getMcObTenant(param.getStandbyOcpClusterId(), param.getStandbyTenantId());
        // Without a request config, the standby's existing remote log backup config is used and
        // must exist. A supplied config instead has its log backup URL formatted for the standby
        // tenant and the OB cluster id of the primary cluster named like the standby's cluster.
        BackupConfig backupConfig = BackupConfig.fromParam(param.getBackupConfig());
        if (backupConfig == null) {
            backupConfig = mcTenantBackupHelper.getRemoteTenantLogBackupConfig(standby);
            ExceptionUtils.require(backupConfig != null, ErrorCodes.OB_STANDBY_TENANT_LOG_BACKUP_CONFIG_NOT_SET,
                    new Object[] {tenantId});
        } else {
            McObClusterOperationManager mcObClusterOperationManager = OcpMultiClusterOperationManagers
                    .getLeaderMcObClusterOperationManager();
            McObCluster standbyCluster = mcObClusterOperationManager
                    .getPrimaryMcObClusterByName(standby.getClusterName());
            backupConfig.setLogBackupUrl(BackupUtils.formatLogBackupUrl(backupConfig.getLogBackupUrl(),
                    standby, standbyCluster.getObClusterId()));
        }
        // Set in both branches, so the switchover always runs with custom storage marked.
        backupConfig.setUseCustomStorage(true);
        String standbyLogBackupJson = JsonUtils.unsafeToJsonString(backupConfig);
        context.put(ContextKey.BACKUP_CONFIG_JSON, standbyLogBackupJson);

        if (param.getStartLogBackup()) {
            // Names the standby tenant whose log backup is to be started, as a JSON McTenantKey.
            context.put(ContextKey.START_LOG_BACKUP_MC_TENANT_KEY, JsonUtils.toJsonString(McTenantKey.keyOf(standby)));
        }
        // The status changes before the template is built and submitted.
        tenantDaoManager.updateStatus(tenantId, TenantStatus.SWITCHOVER);

        // The old primary is switched to standby and its log backup must finish before the standby
        // is switched to primary. Restore sources are then reset and updated for the keys in
        // MC_TENANT_KEY_IDS, and roles and switchover info are updated last.
        builder.andThen(new McPrepareSwitchoverTenantTask())
                .andThen(new McSetLogBackupDestTask(), startLogBackup)
                .andThen(new McStartTenantLogBackupTask(), startLogBackup)
                .andThen(new SwitchoverToStandbyTenantTask())
                .andThen(new WaitLogBackupFinishedTask())
                .andThen(new McSwitchoverToPrimaryTenantTask())
                .andThen(new McResetLogRestoreSourceTask())
                .andThen(new McUpdateLogRestoreSourceTask(), ContextKey.MC_TENANT_KEY_IDS)
                .andThen(new McSwitchoverUpdateTenantRoleTask())
                .andThen(new McResetSwitchoverTenantInfoTask());

        return taskInstanceManager.submitManualTask(builder.build(), context);
    }

    /**
     * Runs in a transaction that rolls back on any exception, so the OPERATING status write below
     * is undone if building or submitting the template throws.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public TaskInstance modifyRestoreSource(Long tenantId, ModifyTenantLogRestoreSourceParam param) {
        Long currentOcpClusterId = ocpClusterManager.getCurrentOcpClusterId();
        McTenantKey tenantKey = new McTenantKey(currentOcpClusterId, tenantId);
        // Maps this tenant's formatted key, on the current OCP cluster, to the source tenant it
        // should restore logs from, as given in the request.
        Map<String, McTenantKey> restoreTenantMap = Map.of(
                tenantKey.format(),
                new McTenantKey(param.getSourceTenantOcpClusterId(), param.getSourceTenantId()));

        Context context = new Context();
        context.put(ContextKey.TENANT_ID, tenantId);
        // The request's backup config is serialized as is, without the custom-storage flag or URL
        // formatting the other operations apply.
        context.put(ContextKey.BACKUP_CONFIG_JSON, JsonUtils.unsafeToJsonString(param.getBackupConfig()));
        // NORMAL is the status given to the workflow as its target.
        context.put(ContextKey.TARGET_TENANT_STATUS, TenantStatus.NORMAL.name());
        context.put(ContextKey.MC_TENANT_KEY_RESTORE_TARGET_MAP_JSON, JsonUtils.toJsonString(restoreTenantMap));
        context.putList(ContextKey.MC_TENANT_KEY_IDS, Collections.singletonList(JsonUtils.toJsonString(tenantKey)));
        // Unlike the other operations, the transport mode comes from the request instead of being
        // fixed to LOG_BACKUP.
        context.put(ContextKey.LOG_TRANSPORT_MODE, param.getLogTransportMode().name());
        // A recovery delay is stored only when the request gives one; otherwise the key is absent
        // from the context.
        if (param.getRecoveryDelaySeconds() != null) {
            context.put(ContextKey.RECOVERY_DELAY_SECONDS, param.getRecoveryDelaySeconds());
        }
        tenantDaoManager.updateStatus(tenantId, TenantStatus.OPERATING);
        // Three steps: preparation, a restore-source update over the keys in MC_TENANT_KEY_IDS,
        // then the tenant status update.
        TemplateBuilder builder = new TemplateBuilder()
                .name("Modify standby tenant log restore source")
                .andThen(new PrepareOperateTenantTask())
                .andThen(new McUpdateLogRestoreSourceTask(), ContextKey.MC_TENANT_KEY_IDS)
                .andThen(new UpdateTenantStatusTask());
        return taskInstanceManager.submitManualTask(builder.build(), context);
    }

}
