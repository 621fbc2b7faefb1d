package com.veldevel.ocp.service.task.business.mc.operation.ob;

import com.veldevel.ocp.service.task.business.tenant.AbstractStandbyOperateTask;

public class McResetLogRestoreSourceTask extends AbstractStandbyOperateTask {

    @Override
    public String getName() {
        return "Reset log restore source";
    }
}
