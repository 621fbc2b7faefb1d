package com.veldevel.ocp.service.task.business.mc.operation.ocp;

public class OcpSwitchoverModifyCurrentStatusFromNormalToSwitchingTask extends AbstractOcpSwitchTask {

    @Override
    public String getName() {
        return "OCP switchover modify current status from normal to switching";
    }
}
