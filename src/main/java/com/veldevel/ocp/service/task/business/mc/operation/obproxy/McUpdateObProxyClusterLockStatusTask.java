package com.veldevel.ocp.service.task.business.mc.operation.obproxy;

public class McUpdateObProxyClusterLockStatusTask extends AbstractObProxyTask {

    @Override
    public String getName() {
        return "Update OBProxy cluster lock status";
    }
}
