package com.veldevel.ocp.service.task.business.cluster;

import com.veldevel.ocp.service.task.business.mc.operation.ob.upgrade.AbstractUpgradeTask;

public class UpgradeVirtualSchemaTask extends AbstractUpgradeTask {

    @Override
    public String getName() {
        return "Upgrade virtual schema";
    }
}
