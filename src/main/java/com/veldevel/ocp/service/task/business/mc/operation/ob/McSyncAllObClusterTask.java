package com.veldevel.ocp.service.task.business.mc.operation.ob;

public class McSyncAllObClusterTask extends AbstractObSwitchoverTask {

    @Override
    public String getName() {
        return "Sync all OB cluster";
    }
}
