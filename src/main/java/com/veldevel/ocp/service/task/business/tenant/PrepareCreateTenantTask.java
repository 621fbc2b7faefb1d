package com.veldevel.ocp.service.task.business.tenant;

public class PrepareCreateTenantTask extends AbstractStandbyCreateTask {

    @Override
    public String getName() {
        return "Prepare create tenant";
    }
}
