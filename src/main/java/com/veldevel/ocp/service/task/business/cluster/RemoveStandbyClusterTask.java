package com.veldevel.ocp.service.task.business.cluster;

import com.veldevel.ocp.service.task.business.mc.operation.ob.AbstractObSwitchoverTask;

public class RemoveStandbyClusterTask extends AbstractObSwitchoverTask {

    @Override
    public String getName() {
        return "Remove standby cluster";
    }
}
