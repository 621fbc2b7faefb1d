package com.veldevel.ocp.service.task.business.tenant;

public class SetContinuousRecoveryTask extends AbstractStandbyCreateTask {

    @Override
    public String getName() {
        return "Set continuous recovery";
    }
}
