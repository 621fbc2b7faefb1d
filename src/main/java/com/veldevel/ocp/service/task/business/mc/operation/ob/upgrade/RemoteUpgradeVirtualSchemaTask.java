package com.veldevel.ocp.service.task.business.mc.operation.ob.upgrade;

public class RemoteUpgradeVirtualSchemaTask extends AbstractUpgradeTask {

    @Override
    public String getName() {
        return "Remote upgrade virtual schema";
    }
}
