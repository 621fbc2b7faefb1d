package com.veldevel.ocp.service.task.business.tenant;

import com.veldevel.ocp.core.task.common.Context;

// the local primary TENANT_ID becomes a standby in OB
public class SwitchoverToStandbyTenantTask extends AbstractStandbyOperateTask {

    @Override
    public Context run(Context context) {
        // Acts only on this OCP cluster's tenant, through the tenant's own connection, not the sys
        // tenant.
        standbyAccessor(localKey(context)).switchoverToStandby();
        return context;
    }

    @Override
    public String getName() {
        return "Switchover to standby tenant";
    }
}
