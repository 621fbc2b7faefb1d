package com.veldevel.ocp.service.task.business.tenant;

public class SyncTenantDataDiskQuotaTask extends AbstractStandbyCreateTask {

    @Override
    public String getName() {
        return "Sync tenant data disk quota";
    }
}
