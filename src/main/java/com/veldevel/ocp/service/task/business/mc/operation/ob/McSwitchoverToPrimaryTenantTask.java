/*
 * Resolves the tenant under STANDBY_TENANT_MC_TENANT_KEY and calls switchoverToPrimary through its
 * standby accessor. The recorded roles are changed separately, by
 * McSwitchoverUpdateTenantRoleTask.
 */
package com.veldevel.ocp.service.task.business.mc.operation.ob;

import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;
import com.veldevel.ocp.service.task.business.tenant.AbstractStandbyOperateTask;

// the standby becomes the primary in OB
public class McSwitchoverToPrimaryTenantTask extends AbstractStandbyOperateTask {

    @Override
    public Context run(Context context) {
        standbyAccessor(key(context, ContextKey.STANDBY_TENANT_MC_TENANT_KEY)).switchoverToPrimary();
        return context;
    }

    @Override
    public String getName() {
        return "Switchover to primary tenant";
    }
}
