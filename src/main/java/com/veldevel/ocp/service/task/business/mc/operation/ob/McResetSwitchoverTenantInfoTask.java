package com.veldevel.ocp.service.task.business.mc.operation.ob;

import com.veldevel.ocp.service.task.business.tenant.AbstractStandbyOperateTask;

public class McResetSwitchoverTenantInfoTask extends AbstractStandbyOperateTask {

    @Override
    public String getName() {
        return "Reset switchover tenant info";
    }
}
