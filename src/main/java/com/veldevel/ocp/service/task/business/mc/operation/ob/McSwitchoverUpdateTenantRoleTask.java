package com.veldevel.ocp.service.task.business.mc.operation.ob;

import com.veldevel.ocp.service.task.business.tenant.AbstractStandbyOperateTask;

public class McSwitchoverUpdateTenantRoleTask extends AbstractStandbyOperateTask {

    @Override
    public String getName() {
        return "Switchover update tenant role";
    }
}
