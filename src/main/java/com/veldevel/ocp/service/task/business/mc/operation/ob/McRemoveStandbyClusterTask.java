package com.veldevel.ocp.service.task.business.mc.operation.ob;

public class McRemoveStandbyClusterTask extends AbstractObSwitchoverTask {

    @Override
    public String getName() {
        return "Remove standby cluster";
    }
}
