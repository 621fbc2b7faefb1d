package com.veldevel.ocp.service.task.business.mc.operation.ob.upgrade;

public class RemoteUpgradeStandbyObClusterTask extends AbstractUpgradeTask {

    @Override
    public String getName() {
        return "Remote upgrade standby OB cluster";
    }

    public static class RemotePrimary extends RemoteUpgradeStandbyObClusterTask {
    }
}
