package com.veldevel.ocp.service.task.business.tenant;

public class CreateResourcePoolTask extends AbstractStandbyCreateTask {

    @Override
    public String getName() {
        return "Create resource pool";
    }
}
