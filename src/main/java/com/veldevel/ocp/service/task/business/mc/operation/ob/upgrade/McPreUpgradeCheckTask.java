package com.veldevel.ocp.service.task.business.mc.operation.ob.upgrade;

public class McPreUpgradeCheckTask extends AbstractUpgradeTask {

    @Override
    public String getName() {
        return "Pre upgrade check";
    }
}
