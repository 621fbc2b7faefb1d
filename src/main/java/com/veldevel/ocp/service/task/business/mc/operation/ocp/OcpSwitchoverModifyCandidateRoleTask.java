package com.veldevel.ocp.service.task.business.mc.operation.ocp;

public class OcpSwitchoverModifyCandidateRoleTask extends AbstractOcpSwitchTask {

    @Override
    public String getName() {
        return "OCP switchover modify candidate role";
    }
}
