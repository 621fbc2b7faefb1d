package com.veldevel.ocp.service.task.business.mc.operation.ob;

public class McObSwitchoverToPrimaryCheckTask extends AbstractObSwitchoverTask {

    @Override
    public String getName() {
        return "OB switchover to primary check";
    }
}
