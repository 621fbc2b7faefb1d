package com.veldevel.ocp.service.task.business.mc.operation.ob.upgrade;

public abstract class McExecUpgradePostScriptTask extends AbstractUpgradeTask {

    @Override
    public String getName() {
        return "Exec upgrade post script";
    }

    public static class RemoteSenderTask extends McExecUpgradePostScriptTask {
    }
}
