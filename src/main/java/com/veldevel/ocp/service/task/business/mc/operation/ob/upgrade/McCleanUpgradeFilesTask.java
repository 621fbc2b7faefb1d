package com.veldevel.ocp.service.task.business.mc.operation.ob.upgrade;

public abstract class McCleanUpgradeFilesTask extends AbstractUpgradeTask {

    @Override
    public String getName() {
        return "Clean upgrade files";
    }

    public static class Local extends McCleanUpgradeFilesTask {
    }

    public static class RemoteSenderTask extends McCleanUpgradeFilesTask {
    }
}
