package com.veldevel.ocp.service.task.business.mc.operation.ob;

public class McObSwitchoverPreCheckTask extends AbstractObSwitchoverTask {

    @Override
    public String getName() {
        return "OB switchover pre check";
    }
}
