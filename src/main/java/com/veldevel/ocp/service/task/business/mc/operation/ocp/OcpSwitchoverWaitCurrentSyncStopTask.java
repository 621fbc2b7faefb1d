package com.veldevel.ocp.service.task.business.mc.operation.ocp;

public class OcpSwitchoverWaitCurrentSyncStopTask extends AbstractOcpSwitchTask {

    @Override
    public String getName() {
        return "OCP switchover wait current sync stop";
    }
}
