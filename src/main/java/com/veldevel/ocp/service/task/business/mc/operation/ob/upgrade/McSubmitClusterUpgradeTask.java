package com.veldevel.ocp.service.task.business.mc.operation.ob.upgrade;

public class McSubmitClusterUpgradeTask extends AbstractUpgradeTask {

    @Override
    public String getName() {
        return "Submit cluster upgrade";
    }
}
