/*
 * Points a tenant's log archive at the log URL in BACKUP_CONFIG_JSON. It first sets this in OB
 * through the tenant's operator, then saves the whole config as that tenant's log backup storage
 * info in its OCP cluster.
 */
package com.veldevel.ocp.service.task.business.mc.operation.ob;

import com.veldevel.ocp.common.json.JsonUtils;
import com.veldevel.ocp.core.mc.operation.model.McObTenant;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;
import com.veldevel.ocp.core.util.BeanUtils;
import com.veldevel.ocp.ha.mc.McTenantBackupHelper;
import com.veldevel.ocp.obops.tenant.model.BackupConfig;
import com.veldevel.ocp.service.task.business.tenant.AbstractStandbyOperateTask;

// the archive dest of the standby that becomes the primary, in OB and in its OCP cluster
public class McSetLogBackupDestTask extends AbstractStandbyOperateTask {

    @Override
    public Context run(Context context) {
        McObTenant tenant = mcTenant(key(context, ContextKey.START_LOG_BACKUP_MC_TENANT_KEY));
        BackupConfig config = JsonUtils.fromJson(context.get(ContextKey.BACKUP_CONFIG_JSON), BackupConfig.class);
        // OB is set before the record is saved, so a failure in the OB call leaves the stored info
        // as it was.
        tenantOperator(tenant).setLogBackupDest(tenant.getObTenantId(), config.getLogBackupUrl());
        BeanUtils.getBean(McTenantBackupHelper.class).saveLogBackupStorageInfo(tenant.getOcpClusterId(),
                tenant.getTenantId(), config);
        return context;
    }

    @Override
    public String getName() {
        return "Set log backup dest";
    }
}
