package com.veldevel.ocp.service.task.business.mc.operation.ob.upgrade;

public abstract class McUpdateObClusterStatusTask extends AbstractUpgradeTask {

    @Override
    public String getName() {
        return "Update OB cluster status";
    }

    public static class Local extends McUpdateObClusterStatusTask {
    }

    public static class RemoteSenderTask extends McUpdateObClusterStatusTask {
    }
}
