package com.veldevel.ocp.service.task.business.mc.operation.ob;

public class McPrepareDisconnectStandbyClusterTask extends AbstractObSwitchoverTask {

    @Override
    public String getName() {
        return "Prepare disconnect standby cluster";
    }
}
