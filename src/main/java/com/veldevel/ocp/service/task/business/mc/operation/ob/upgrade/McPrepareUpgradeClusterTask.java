package com.veldevel.ocp.service.task.business.mc.operation.ob.upgrade;

public abstract class McPrepareUpgradeClusterTask extends AbstractUpgradeTask {

    @Override
    public String getName() {
        return "Prepare upgrade cluster";
    }

    public static class Local extends McPrepareUpgradeClusterTask {
    }

    public static class RemoteSenderTask extends McPrepareUpgradeClusterTask {
    }
}
