package com.veldevel.ocp.service.task.business.mc.operation.ob.upgrade;

public abstract class McExecUpgradeClusterHealthCheckerScriptTask extends AbstractUpgradeTask {

    @Override
    public String getName() {
        return "Exec upgrade cluster health checker script";
    }

    public static class RemoteSenderTask extends McExecUpgradeClusterHealthCheckerScriptTask {
    }
}
