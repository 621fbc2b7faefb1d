package com.veldevel.ocp.service.task.business.mc.operation.ocp;

public class OcpFailoverModifyCurrentRoleTask extends AbstractOcpSwitchTask {

    @Override
    public String getName() {
        return "OCP failover modify current role";
    }
}
