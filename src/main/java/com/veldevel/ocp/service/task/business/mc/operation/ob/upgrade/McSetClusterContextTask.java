package com.veldevel.ocp.service.task.business.mc.operation.ob.upgrade;

public abstract class McSetClusterContextTask extends AbstractUpgradeTask {

    @Override
    public String getName() {
        return "Set cluster context";
    }

    public static class LocalStandby extends McSetClusterContextTask {
    }

    public static class Primary extends McSetClusterContextTask {
    }
}
