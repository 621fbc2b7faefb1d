package com.veldevel.ocp.service.task.business.mc.operation.ob.upgrade;

public abstract class McExecUpgradeRollingPreScriptTask extends AbstractUpgradeTask {

    @Override
    public String getName() {
        return "Exec upgrade rolling pre script";
    }

    public static class LocalStandby extends McExecUpgradeRollingPreScriptTask {
    }

    public static class Primary extends McExecUpgradeRollingPreScriptTask {
    }

    public static class RemotePrimarySenderTask extends McExecUpgradeRollingPreScriptTask {
    }

    public static class RemoteStandbySenderTask extends McExecUpgradeRollingPreScriptTask {
    }
}
