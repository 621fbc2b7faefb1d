package com.veldevel.ocp.service.task.business.tenant;

public class CreateTenantServiceNameTask extends AbstractStandbyCreateTask {

    @Override
    public String getName() {
        return "Create tenant service name";
    }
}
