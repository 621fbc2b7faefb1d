package com.veldevel.ocp.service.task.business.mc.operation.ob;

import com.veldevel.ocp.service.task.business.tenant.AbstractStandbyCreateTask;

public class McEnableTenantTdeTask extends AbstractStandbyCreateTask {

    @Override
    public String getName() {
        return "Enable tenant TDE";
    }
}
