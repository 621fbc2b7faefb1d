/*
 * Takes the local key and the standby key, and for each one asks the tenant manager of that key's
 * OCP cluster to write NORMAL.
 */
package com.veldevel.ocp.service.task.business.mc.operation.ob;

import com.veldevel.ocp.core.constant.ob.tenant.TenantStatus;
import com.veldevel.ocp.core.mc.operation.model.McTenantKey;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;
import com.veldevel.ocp.service.task.business.tenant.AbstractStandbyOperateTask;

import java.util.List;

// both tenants of the switchover back to NORMAL
public class McResetSwitchoverTenantInfoTask extends AbstractStandbyOperateTask {

    @Override
    public Context run(Context context) {
        // The local key comes first. If the second write fails, the local tenant is already NORMAL
        // while the standby keeps its old status.
        for (McTenantKey key : List.of(localKey(context), key(context, ContextKey.STANDBY_TENANT_MC_TENANT_KEY))) {
            tenantManager(key).updateTenantStatus(key.getTenantId(), TenantStatus.NORMAL);
        }
        return context;
    }

    @Override
    public String getName() {
        return "Reset switchover tenant info";
    }
}
