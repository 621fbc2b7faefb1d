package com.veldevel.ocp.service.task.business.tenant;

public class WaitObTenantAccessibleTask extends AbstractStandbyCreateTask {

    @Override
    public String getName() {
        return "Wait OB tenant accessible";
    }
}
