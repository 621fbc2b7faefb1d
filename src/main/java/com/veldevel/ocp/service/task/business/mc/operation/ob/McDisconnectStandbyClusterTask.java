package com.veldevel.ocp.service.task.business.mc.operation.ob;

public class McDisconnectStandbyClusterTask extends AbstractObSwitchoverTask {

    @Override
    public String getName() {
        return "Disconnect standby cluster";
    }
}
