package com.veldevel.ocp.service.task.business.mc.operation.ob;

import com.veldevel.ocp.service.task.business.tenant.AbstractStandbyOperateTask;

public class McModifyTenantProtectionModeTask extends AbstractStandbyOperateTask {

    @Override
    public String getName() {
        return "Modify tenant protection mode";
    }
}
