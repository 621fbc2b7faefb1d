package com.veldevel.ocp.service.task.business.mc.operation.ob.upgrade;

public abstract class McRecordObParameterTask extends AbstractUpgradeTask {

    @Override
    public String getName() {
        return "Record OB parameter";
    }

    public static class Local extends McRecordObParameterTask {
    }

    public static class RemoteSenderTask extends McRecordObParameterTask {
    }
}
