/*
 * Repoints one standby tenant's log restore in OB, then mirrors the new source in the leader's mc
 * tenant row. The input is built either for network transport or from a log archive URL chosen by
 * logBackupUrl. It gets an optional delay and is sent through the tenant's target accessor.
 */
package com.veldevel.ocp.service.task.business.mc.operation.ob;

import com.veldevel.ocp.common.json.JsonUtils;
import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.core.mc.operation.McObTenantOperationManager;
import com.veldevel.ocp.core.mc.operation.OcpMultiClusterOperationManagers;
import com.veldevel.ocp.core.mc.operation.model.McObTenant;
import com.veldevel.ocp.core.mc.operation.model.McTenantKey;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;
import com.veldevel.ocp.core.util.BeanUtils;
import com.veldevel.ocp.core.util.ExceptionUtils;
import com.veldevel.ocp.ha.mc.McTenantBackupHelper;
import com.veldevel.ocp.obops.tenant.model.BackupConfig;
import com.veldevel.ocp.obops.tenant.util.StandbyRecoveryDelayUtils;
import com.veldevel.ocp.obsdk.accessor.standby.model.ChangeLogRestoreSourceInput;
import com.veldevel.ocp.obsdk.accessor.standby.model.LogTransportMode;
import com.veldevel.ocp.service.task.business.tenant.AbstractStandbyCreateTask;

import org.apache.commons.lang3.StringUtils;

// the tenant of the split key restores from its source in the map, over the transport of the flow, with the
// delay when one is given; the leader records it following that source
public class McUpdateLogRestoreSourceTask extends AbstractStandbyCreateTask {

    @Override
    public Context run(Context context) {
        McTenantKey key = key(context, ContextKey.MC_TENANT_KEY_IDS);
        // The map is keyed by formatted tenant keys, so the lookup uses key.format(). It maps each
        // split tenant to the key of the tenant it restores from.
        McObTenant source = mcTenant(JsonUtils.fromJsonMap(context.get(ContextKey.MC_TENANT_KEY_RESTORE_TARGET_MAP_JSON),
                McTenantKey.class).get(key.format()));
        LogTransportMode mode = LogTransportMode.valueOf(context.get(ContextKey.LOG_TRANSPORT_MODE));
        // NETWORK builds a network source. Every other mode restores from the source's log archive
        // instead.
        ChangeLogRestoreSourceInput input = mode == LogTransportMode.NETWORK ? networkSource(context, source)
                : StandbyRecoveryDelayUtils.buildLogBackupChangeInput(source.getTenantName(), logBackupUrl(context, source));
        // With RECOVERY_DELAY_SECONDS set, for example to "300", the input gets a 300-second
        // delay. Without it, the input keeps whatever delay its builder set.
        if (context.contains(ContextKey.RECOVERY_DELAY_SECONDS)) {
            input.setRecoveryDelaySeconds(Long.valueOf(context.get(ContextKey.RECOVERY_DELAY_SECONDS)));
        }
        targetAccessor(key).changeLogRestoreSource(input);
        McObTenantOperationManager leader = OcpMultiClusterOperationManagers.getLeaderMcObTenantOperationManager();
        McObTenant tenant = leader.getMcObTenant(key.getOcpClusterId(), key.getTenantId());
        // If the leader has no row for the tenant, nothing is recorded and the step does not fail,
        // even though OB has already been changed.
        if (tenant != null) {
            tenant.setPrimaryTenantOcpClusterId(source.getOcpClusterId());
            tenant.setPrimaryTenantId(source.getTenantId());
            tenant.setLogTransportMode(mode);
            leader.saveMcObTenant(tenant);
        }
        return context;
    }

    // the log archive of the flow's config, else the one recorded for the source
    private static String logBackupUrl(Context context, McObTenant source) {
        // LOG_BACKUP_CONFIG_JSON takes precedence over BACKUP_CONFIG_JSON when present. If the
        // chosen JSON yields null, or a config with an empty log URL, the config recorded for the
        // source is used instead.
        BackupConfig config = JsonUtils.fromJson(context.contains(ContextKey.LOG_BACKUP_CONFIG_JSON)
                ? context.get(ContextKey.LOG_BACKUP_CONFIG_JSON) : context.get(ContextKey.BACKUP_CONFIG_JSON),
                BackupConfig.class);
        if (config != null && StringUtils.isNotEmpty(config.getLogBackupUrl())) {
            return config.getLogBackupUrl();
        }
        BackupConfig recorded = BeanUtils.getBean(McTenantBackupHelper.class)
                .getLogBackupConfig(source.getOcpClusterId(), source.getTenantId()).orElse(null);
        // If no config is recorded for the source, the step fails with
        // OB_STANDBY_TENANT_LOG_BACKUP_CONFIG_NOT_SET, naming the source tenant.
        ExceptionUtils.unExpected(recorded != null, ErrorCodes.OB_STANDBY_TENANT_LOG_BACKUP_CONFIG_NOT_SET,
                source.getTenantName());
        return recorded.getLogBackupUrl();
    }

    @Override
    public String getName() {
        return "Update log restore source";
    }
}
