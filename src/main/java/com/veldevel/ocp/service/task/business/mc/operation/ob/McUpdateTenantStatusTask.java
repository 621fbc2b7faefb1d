package com.veldevel.ocp.service.task.business.mc.operation.ob;

import com.veldevel.ocp.service.task.business.tenant.AbstractStandbyOperateTask;

public class McUpdateTenantStatusTask extends AbstractStandbyOperateTask {

    @Override
    public String getName() {
        return "Update tenant status";
    }
}
