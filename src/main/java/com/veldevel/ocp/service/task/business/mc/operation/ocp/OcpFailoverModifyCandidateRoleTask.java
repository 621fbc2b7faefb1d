package com.veldevel.ocp.service.task.business.mc.operation.ocp;

public class OcpFailoverModifyCandidateRoleTask extends AbstractOcpSwitchTask {

    @Override
    public String getName() {
        return "OCP failover modify candidate role";
    }
}
