package com.veldevel.ocp.service.task.business.tenant;

public class CheckPrimaryTenantLogBackupTask extends AbstractStandbyCreateTask {

    @Override
    public String getName() {
        return "Check primary tenant log backup";
    }
}
