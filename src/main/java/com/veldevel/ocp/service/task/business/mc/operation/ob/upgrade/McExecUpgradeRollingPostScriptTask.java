package com.veldevel.ocp.service.task.business.mc.operation.ob.upgrade;

public abstract class McExecUpgradeRollingPostScriptTask extends AbstractUpgradeTask {

    @Override
    public String getName() {
        return "Exec upgrade rolling post script";
    }

    public static class LocalPrimary extends McExecUpgradeRollingPostScriptTask {
    }

    public static class LocalStandby extends McExecUpgradeRollingPostScriptTask {
    }

    public static class RemotePrimarySenderTask extends McExecUpgradeRollingPostScriptTask {
    }

    public static class RemoteStandbySenderTask extends McExecUpgradeRollingPostScriptTask {
    }
}
