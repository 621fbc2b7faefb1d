package com.veldevel.ocp.service.task.business.mc.operation.ob;

public class McObSwitchoverUpdateRoleAndStatusTask extends AbstractObSwitchoverTask {

    @Override
    public String getName() {
        return "OB switchover update role and status";
    }
}
