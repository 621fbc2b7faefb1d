package com.veldevel.ocp.service.task.business.cluster;

import com.veldevel.ocp.service.task.business.mc.operation.ob.AbstractObSwitchoverTask;

public class DeleteObLinkTask extends AbstractObSwitchoverTask {

    @Override
    public String getName() {
        return "Delete OB link";
    }
}
