package com.veldevel.ocp.service.task.business.mc.operation.ob;

import com.veldevel.ocp.service.task.business.tenant.AbstractStandbyOperateTask;

public class McCreateTenantServiceNameTask extends AbstractStandbyOperateTask {

    @Override
    public String getName() {
        return "Create tenant service name";
    }
}
