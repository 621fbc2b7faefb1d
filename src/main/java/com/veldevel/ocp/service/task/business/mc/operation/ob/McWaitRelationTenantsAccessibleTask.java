package com.veldevel.ocp.service.task.business.mc.operation.ob;

import com.veldevel.ocp.service.task.business.tenant.AbstractStandbyCreateTask;

public class McWaitRelationTenantsAccessibleTask extends AbstractStandbyCreateTask {

    @Override
    public String getName() {
        return "Wait relation tenants accessible";
    }
}
