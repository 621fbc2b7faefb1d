package com.veldevel.ocp.service.task.business.mc.operation.ocp;

public class OcpSwitchoverCheckFormerLeaderRoleSyncTask extends AbstractOcpSwitchTask {

    @Override
    public String getName() {
        return "OCP switchover check former leader role sync";
    }
}
