/*
 * Creates a standby tenant by restoring it in OB from its primary's backups, then records the
 * tenant. The primary comes from MC_PRIMARY_TENANT_KEY_ID. The id of its group's primary OB
 * cluster, looked up through the leader's manager, goes into the formatted backup URLs.
 */
package com.veldevel.ocp.service.task.business.mc.operation.ob;

import com.veldevel.ocp.common.json.JsonUtils;
import com.veldevel.ocp.core.mc.operation.OcpMultiClusterOperationManagers;
import com.veldevel.ocp.core.mc.operation.model.McObTenant;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObTenantEntity;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;
import com.veldevel.ocp.obops.tenant.model.BackupConfig;
import com.veldevel.ocp.obops.util.BackupUtils;
import com.veldevel.ocp.service.task.business.tenant.AbstractStandbyCreateTask;

// the standby from its primary's data backup and log archive: the URLs of a custom config, or those of the storage
public class McRestoreStandbyTenantTask extends AbstractStandbyCreateTask {

    @Override
    public Context run(Context context) {
        ObTenantEntity tenant = tenant(context);
        McObTenant primary = mcTenant(key(context, ContextKey.MC_PRIMARY_TENANT_KEY_ID));
        BackupConfig data = JsonUtils.fromJson(context.get(ContextKey.BACKUP_CONFIG_JSON), BackupConfig.class);
        // Without LOG_BACKUP_CONFIG_JSON, the data config also serves for logs, so log URLs come
        // from its custom log URL or its storage URL.
        BackupConfig log = context.contains(ContextKey.LOG_BACKUP_CONFIG_JSON)
                ? JsonUtils.fromJson(context.get(ContextKey.LOG_BACKUP_CONFIG_JSON), BackupConfig.class) : data;
        Long obClusterId = OcpMultiClusterOperationManagers.getLeaderMcObClusterOperationManager()
                .getPrimaryMcObClusterByName(primary.getClusterName()).getObClusterId();
        // For each URL, a custom config supplies its own URL. Otherwise the URL is formatted from
        // the storage URL, the primary tenant and the primary OB cluster id.
        ob(tenant).tenant().restoreStandbyTenant(tenant.getName(), poolName(tenant), data.isUseCustomStorage()
                ? data.getDataBackupUrl() : BackupUtils.formatDataBackupUrl(data.getStorageUrl(), primary, obClusterId),
                log.isUseCustomStorage() ? log.getLogBackupUrl()
                        : BackupUtils.formatLogBackupUrl(log.getStorageUrl(), primary, obClusterId));
        recordObTenant(tenant);
        return context;
    }

    @Override
    public String getName() {
        return "Restore standby tenant";
    }
}
