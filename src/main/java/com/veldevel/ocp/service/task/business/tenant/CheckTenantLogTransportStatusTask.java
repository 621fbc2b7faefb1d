package com.veldevel.ocp.service.task.business.tenant;

public class CheckTenantLogTransportStatusTask extends AbstractStandbyCreateTask {

    @Override
    public String getName() {
        return "Check tenant log transport status";
    }
}
