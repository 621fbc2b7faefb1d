package com.veldevel.ocp.service.task.business.mc.operation.ob.upgrade;

public abstract class McRootInspectTask extends AbstractUpgradeTask {

    @Override
    public String getName() {
        return "Root inspect";
    }

    public static class Local extends McRootInspectTask {
    }

    public static class RemoteSenderTask extends McRootInspectTask {
    }
}
