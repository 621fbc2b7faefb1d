package com.veldevel.ocp.service.task.business.tenant;

public class SetObTenantParametersTask extends AbstractStandbyCreateTask {

    @Override
    public String getName() {
        return "Set OB tenant parameters";
    }
}
