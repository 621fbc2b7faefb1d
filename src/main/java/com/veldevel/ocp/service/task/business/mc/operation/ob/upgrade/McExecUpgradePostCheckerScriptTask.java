package com.veldevel.ocp.service.task.business.mc.operation.ob.upgrade;

public abstract class McExecUpgradePostCheckerScriptTask extends AbstractUpgradeTask {

    @Override
    public String getName() {
        return "Exec upgrade post checker script";
    }

    public static class LocalPrimary extends McExecUpgradePostCheckerScriptTask {
    }

    public static class LocalStandby extends McExecUpgradePostCheckerScriptTask {
    }

    public static class RemotePrimarySenderTask extends McExecUpgradePostCheckerScriptTask {
    }

    public static class RemoteStandbySenderTask extends McExecUpgradePostCheckerScriptTask {
    }
}
