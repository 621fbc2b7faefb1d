package com.veldevel.ocp.service.task.business.mc.operation.ob;

import com.veldevel.ocp.service.task.business.tenant.AbstractStandbyOperateTask;

public class McStartTenantLogBackupTask extends AbstractStandbyOperateTask {

    @Override
    public String getName() {
        return "Start tenant log backup";
    }
}
