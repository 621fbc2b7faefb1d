package com.veldevel.ocp.service.task.business.mc.operation.ob;

public class McObFailoverUpdateMcObClusterTask extends AbstractObSwitchoverTask {

    @Override
    public String getName() {
        return "OB failover update MC OB cluster";
    }
}
