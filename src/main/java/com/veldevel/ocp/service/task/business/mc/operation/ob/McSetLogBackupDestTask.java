package com.veldevel.ocp.service.task.business.mc.operation.ob;

import com.veldevel.ocp.service.task.business.tenant.AbstractStandbyOperateTask;

public class McSetLogBackupDestTask extends AbstractStandbyOperateTask {

    @Override
    public String getName() {
        return "Set log backup dest";
    }
}
