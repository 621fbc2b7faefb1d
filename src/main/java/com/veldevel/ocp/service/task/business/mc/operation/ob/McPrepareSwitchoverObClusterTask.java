package com.veldevel.ocp.service.task.business.mc.operation.ob;

public class McPrepareSwitchoverObClusterTask extends AbstractObSwitchoverTask {

    @Override
    public String getName() {
        return "Prepare switchover OB cluster";
    }
}
