package com.veldevel.ocp.service.task.business.tenant;

public class WaitTenantChangeArbitrationTask extends AbstractStandbyCreateTask {

    @Override
    public String getName() {
        return "Wait tenant change arbitration";
    }
}
