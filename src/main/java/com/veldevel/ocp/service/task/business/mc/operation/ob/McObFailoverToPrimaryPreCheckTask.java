package com.veldevel.ocp.service.task.business.mc.operation.ob;

public class McObFailoverToPrimaryPreCheckTask extends AbstractObSwitchoverTask {

    @Override
    public String getName() {
        return "OB failover to primary pre check";
    }
}
