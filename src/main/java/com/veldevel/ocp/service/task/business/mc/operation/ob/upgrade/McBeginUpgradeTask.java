package com.veldevel.ocp.service.task.business.mc.operation.ob.upgrade;

public abstract class McBeginUpgradeTask extends AbstractUpgradeTask {

    @Override
    public String getName() {
        return "Begin upgrade";
    }

    public static class Local extends McBeginUpgradeTask {
    }

    public static class PrimaryBeginUpgradeTask extends McBeginUpgradeTask {
    }

    public static class RemotePrimarySenderTask extends McBeginUpgradeTask {
    }

    public static class RemoteStandbySenderTask extends McBeginUpgradeTask {
    }
}
