/*
 * Starts log backup in OB for the tenant under START_LOG_BACKUP_MC_TENANT_KEY, the same key
 * McSetLogBackupDestTask reads. It calls startLogBackup with the tenant's OB tenant id through its
 * operator.
 */
package com.veldevel.ocp.service.task.business.mc.operation.ob;

import com.veldevel.ocp.core.mc.operation.model.McObTenant;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;
import com.veldevel.ocp.service.task.business.tenant.AbstractStandbyOperateTask;

public class McStartTenantLogBackupTask extends AbstractStandbyOperateTask {

    @Override
    public Context run(Context context) {
        McObTenant tenant = mcTenant(key(context, ContextKey.START_LOG_BACKUP_MC_TENANT_KEY));
        tenantOperator(tenant).startLogBackup(tenant.getObTenantId());
        return context;
    }

    @Override
    public String getName() {
        return "Start tenant log backup";
    }
}
