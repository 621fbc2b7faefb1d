package com.veldevel.ocp.service.task.business.cluster;

import com.veldevel.ocp.service.task.business.mc.operation.ob.AbstractObSwitchoverTask;

public class UpdateObClusterNameTask extends AbstractObSwitchoverTask {

    @Override
    public String getName() {
        return "Update OB cluster name";
    }
}
