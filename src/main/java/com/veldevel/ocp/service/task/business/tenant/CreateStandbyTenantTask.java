package com.veldevel.ocp.service.task.business.tenant;

public class CreateStandbyTenantTask extends AbstractStandbyCreateTask {

    @Override
    public String getName() {
        return "Create standby tenant";
    }
}
