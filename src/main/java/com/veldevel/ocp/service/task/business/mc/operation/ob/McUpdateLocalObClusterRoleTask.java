package com.veldevel.ocp.service.task.business.mc.operation.ob;

public class McUpdateLocalObClusterRoleTask extends AbstractObSwitchoverTask {

    @Override
    public String getName() {
        return "Update local OB cluster role";
    }
}
