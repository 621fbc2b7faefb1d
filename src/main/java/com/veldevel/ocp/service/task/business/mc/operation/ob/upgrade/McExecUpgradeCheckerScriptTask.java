package com.veldevel.ocp.service.task.business.mc.operation.ob.upgrade;

public abstract class McExecUpgradeCheckerScriptTask extends AbstractUpgradeTask {

    @Override
    public String getName() {
        return "Exec upgrade checker script";
    }

    public static class Local extends McExecUpgradeCheckerScriptTask {
    }

    public static class RemoteSenderTask extends McExecUpgradeCheckerScriptTask {
    }
}
