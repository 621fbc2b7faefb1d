package com.veldevel.ocp.service.task.business.mc.operation.ob.upgrade;

public abstract class McExecUpgradePreScriptTask extends AbstractUpgradeTask {

    @Override
    public String getName() {
        return "Exec upgrade pre script";
    }

    public static class RemoteSenderTask extends McExecUpgradePreScriptTask {
    }
}
