package com.veldevel.ocp.service.task.business.tenant;

public class UpdateTenantStatusTask extends AbstractStandbyCreateTask {

    @Override
    public String getName() {
        return "Update tenant status";
    }
}
