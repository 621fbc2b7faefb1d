package com.veldevel.ocp.service.task.business.mc.operation.ocp;

public class OcpSwitchoverCheckFormerLeaderStatusSyncTask extends AbstractOcpSwitchTask {

    @Override
    public String getName() {
        return "OCP switchover check former leader status sync";
    }
}
