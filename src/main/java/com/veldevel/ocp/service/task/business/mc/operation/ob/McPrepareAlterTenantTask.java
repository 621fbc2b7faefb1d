package com.veldevel.ocp.service.task.business.mc.operation.ob;

import com.veldevel.ocp.service.task.business.tenant.AbstractStandbyOperateTask;

public class McPrepareAlterTenantTask extends AbstractStandbyOperateTask {

    @Override
    public String getName() {
        return "Prepare alter tenant";
    }
}
