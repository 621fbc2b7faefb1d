package com.veldevel.ocp.service.task.business.mc.operation.ob;

import com.veldevel.ocp.service.task.business.tenant.AbstractStandbyOperateTask;

public class McSwitchoverToPrimaryTenantTask extends AbstractStandbyOperateTask {

    @Override
    public String getName() {
        return "Switchover to primary tenant";
    }
}
