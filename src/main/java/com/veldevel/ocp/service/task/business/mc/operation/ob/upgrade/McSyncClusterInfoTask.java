package com.veldevel.ocp.service.task.business.mc.operation.ob.upgrade;

public abstract class McSyncClusterInfoTask extends AbstractUpgradeTask {

    @Override
    public String getName() {
        return "Sync cluster info";
    }

    public static class Local extends McSyncClusterInfoTask {
    }

    public static class RemoteSenderTask extends McSyncClusterInfoTask {
    }
}
