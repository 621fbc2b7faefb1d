package com.veldevel.ocp.service.task.business.mc.operation.ob;

public class McResetDisconnectClusterStatus extends AbstractObSwitchoverTask {

    @Override
    public String getName() {
        return "Reset disconnect cluster status";
    }
}
