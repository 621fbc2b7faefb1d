package com.veldevel.ocp.service.task.business.mc.operation.ob;

import com.veldevel.ocp.service.task.business.tenant.AbstractStandbyOperateTask;

public class McDeleteTenantServiceNameTask extends AbstractStandbyOperateTask {

    @Override
    public String getName() {
        return "Delete tenant service name";
    }
}
