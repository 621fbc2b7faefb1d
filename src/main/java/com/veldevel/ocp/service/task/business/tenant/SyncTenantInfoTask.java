package com.veldevel.ocp.service.task.business.tenant;

public class SyncTenantInfoTask extends AbstractStandbyCreateTask {

    @Override
    public String getName() {
        return "Sync tenant info";
    }
}
