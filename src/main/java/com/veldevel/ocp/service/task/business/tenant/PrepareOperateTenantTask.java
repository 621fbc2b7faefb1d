package com.veldevel.ocp.service.task.business.tenant;

public class PrepareOperateTenantTask extends AbstractStandbyOperateTask {

    @Override
    public String getName() {
        return "Prepare operate tenant";
    }
}
