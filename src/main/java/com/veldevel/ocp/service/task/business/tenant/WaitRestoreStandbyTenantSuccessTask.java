package com.veldevel.ocp.service.task.business.tenant;

public class WaitRestoreStandbyTenantSuccessTask extends AbstractStandbyCreateTask {

    @Override
    public String getName() {
        return "Wait restore standby tenant success";
    }
}
