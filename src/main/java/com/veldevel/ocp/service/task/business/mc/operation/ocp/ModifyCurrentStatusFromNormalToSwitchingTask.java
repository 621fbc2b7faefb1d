package com.veldevel.ocp.service.task.business.mc.operation.ocp;

public class ModifyCurrentStatusFromNormalToSwitchingTask extends AbstractOcpSwitchTask {

    @Override
    public String getName() {
        return "Modify current status from normal to switching";
    }
}
