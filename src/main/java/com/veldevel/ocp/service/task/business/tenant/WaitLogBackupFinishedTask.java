package com.veldevel.ocp.service.task.business.tenant;

public class WaitLogBackupFinishedTask extends AbstractStandbyOperateTask {

    @Override
    public String getName() {
        return "Wait log backup finished";
    }
}
