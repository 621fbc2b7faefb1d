package com.veldevel.ocp.service.task.business.mc.operation.ocp;

public class OcpSwitchoverCheckNewLeaderRoleSyncTask extends AbstractOcpSwitchTask {

    @Override
    public String getName() {
        return "OCP switchover check new leader role sync";
    }
}
