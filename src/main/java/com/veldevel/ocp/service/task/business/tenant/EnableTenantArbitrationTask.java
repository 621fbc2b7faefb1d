package com.veldevel.ocp.service.task.business.tenant;

public class EnableTenantArbitrationTask extends AbstractStandbyCreateTask {

    @Override
    public String getName() {
        return "Enable tenant arbitration";
    }
}
