package com.veldevel.ocp.service.task.business.mc.operation.ocp;

public class OcpSwitchoverModifyFormerLeaderRoleTask extends AbstractOcpSwitchTask {

    @Override
    public String getName() {
        return "OCP switchover modify former leader role";
    }
}
