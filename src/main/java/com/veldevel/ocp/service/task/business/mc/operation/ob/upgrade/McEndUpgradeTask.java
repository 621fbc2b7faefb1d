package com.veldevel.ocp.service.task.business.mc.operation.ob.upgrade;

public abstract class McEndUpgradeTask extends AbstractUpgradeTask {

    @Override
    public String getName() {
        return "End upgrade";
    }

    public static class LocalPrimary extends McEndUpgradeTask {
    }

    public static class LocalStandby extends McEndUpgradeTask {
    }

    public static class RemotePrimarySenderTask extends McEndUpgradeTask {
    }

    public static class RemoteStandbySenderTask extends McEndUpgradeTask {
    }
}
