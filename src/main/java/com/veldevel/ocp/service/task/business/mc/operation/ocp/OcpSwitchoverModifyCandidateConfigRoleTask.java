package com.veldevel.ocp.service.task.business.mc.operation.ocp;

public class OcpSwitchoverModifyCandidateConfigRoleTask extends AbstractOcpSwitchTask {

    @Override
    public String getName() {
        return "OCP switchover modify candidate config role";
    }
}
