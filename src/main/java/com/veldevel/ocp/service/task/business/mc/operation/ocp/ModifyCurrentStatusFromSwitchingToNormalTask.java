package com.veldevel.ocp.service.task.business.mc.operation.ocp;

public class ModifyCurrentStatusFromSwitchingToNormalTask extends AbstractOcpSwitchTask {

    @Override
    public String getName() {
        return "Modify current status from switching to normal";
    }
}
