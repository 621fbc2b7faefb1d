package com.veldevel.ocp.service.task.business.mc.operation.ob;

import com.veldevel.ocp.service.task.business.tenant.AbstractStandbyCreateTask;

public class McChangeLogRestoreSourceToNetworkTask extends AbstractStandbyCreateTask {

    @Override
    public String getName() {
        return "Change log restore source to network";
    }
}
