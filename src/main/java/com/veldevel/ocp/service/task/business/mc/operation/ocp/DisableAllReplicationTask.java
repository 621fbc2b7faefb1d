package com.veldevel.ocp.service.task.business.mc.operation.ocp;

public class DisableAllReplicationTask extends AbstractOcpSwitchTask {

    @Override
    public String getName() {
        return "Disable all replication";
    }
}
