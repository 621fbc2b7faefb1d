package com.veldevel.ocp.service.task.business.host;

import com.veldevel.ocp.service.task.business.mc.operation.ob.upgrade.AbstractUpgradeTask;

public class ReserveHostTask extends AbstractUpgradeTask {

    @Override
    public String getName() {
        return "Reserve host";
    }
}
