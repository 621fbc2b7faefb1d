package com.veldevel.ocp.service.task.business.mc.operation.ocp;

public class OcpSwitchoverModifyCurrentRoleTask extends AbstractOcpSwitchTask {

    @Override
    public String getName() {
        return "OCP switchover modify current role";
    }
}
