package com.veldevel.ocp.service.task.business.mc.operation.ocp;

public class OcpSwitchoverModifyFormerLeaderStatusTask extends AbstractOcpSwitchTask {

    @Override
    public String getName() {
        return "OCP switchover modify former leader status";
    }
}
