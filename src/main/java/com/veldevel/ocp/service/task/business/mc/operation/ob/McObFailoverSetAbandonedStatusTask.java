package com.veldevel.ocp.service.task.business.mc.operation.ob;

public class McObFailoverSetAbandonedStatusTask extends AbstractObSwitchoverTask {

    @Override
    public String getName() {
        return "OB failover set abandoned status";
    }
}
