package com.veldevel.ocp.service.task.business.mc.operation.ob.upgrade;

public abstract class McRecoverObParameterTask extends AbstractUpgradeTask {

    @Override
    public String getName() {
        return "Recover OB parameter";
    }

    public static class Local extends McRecoverObParameterTask {
    }

    public static class RemoteSenderTask extends McRecoverObParameterTask {
    }
}
