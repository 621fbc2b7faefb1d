package com.veldevel.ocp.service.task.business.mc.operation.ob;

import com.veldevel.ocp.service.task.business.tenant.AbstractStandbyOperateTask;

public class McPrepareSwitchoverTenantTask extends AbstractStandbyOperateTask {

    @Override
    public String getName() {
        return "Prepare switchover tenant";
    }
}
