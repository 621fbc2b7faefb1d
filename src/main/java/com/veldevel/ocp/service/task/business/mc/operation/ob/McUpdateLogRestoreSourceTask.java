package com.veldevel.ocp.service.task.business.mc.operation.ob;

import com.veldevel.ocp.service.task.business.tenant.AbstractStandbyCreateTask;

public class McUpdateLogRestoreSourceTask extends AbstractStandbyCreateTask {

    @Override
    public String getName() {
        return "Update log restore source";
    }
}
