package com.veldevel.ocp.service.task.business.mc.operation.ob;

import com.veldevel.ocp.service.task.business.tenant.AbstractStandbyCreateTask;

public class McCreateStandbyTenantUserTask extends AbstractStandbyCreateTask {

    @Override
    public String getName() {
        return "Create standby tenant user";
    }
}
