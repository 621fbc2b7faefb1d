/*
 * Writes SWITCHOVER as the status of the tenant named by STANDBY_TENANT_MC_TENANT_KEY, going
 * through the tenant manager of that key's OCP cluster.
 */
package com.veldevel.ocp.service.task.business.mc.operation.ob;

import com.veldevel.ocp.core.constant.ob.tenant.TenantStatus;
import com.veldevel.ocp.core.mc.operation.model.McTenantKey;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;
import com.veldevel.ocp.service.task.business.tenant.AbstractStandbyOperateTask;

// the standby joins the primary (set by the operator) in SWITCHOVER, until McResetSwitchoverTenantInfoTask
public class McPrepareSwitchoverTenantTask extends AbstractStandbyOperateTask {

    @Override
    public Context run(Context context) {
        // The key carries both the OCP cluster id, which picks the manager, and the tenant id
        // within that cluster.
        McTenantKey standby = key(context, ContextKey.STANDBY_TENANT_MC_TENANT_KEY);
        tenantManager(standby).updateTenantStatus(standby.getTenantId(), TenantStatus.SWITCHOVER);
        return context;
    }

    @Override
    public String getName() {
        return "Prepare switchover tenant";
    }
}
