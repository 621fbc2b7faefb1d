package com.veldevel.ocp.service.task.business.mc.operation.ob;

public class McObSwitchoverToStandbyTask extends AbstractObSwitchoverTask {

    @Override
    public String getName() {
        return "OB switchover to standby";
    }
}
