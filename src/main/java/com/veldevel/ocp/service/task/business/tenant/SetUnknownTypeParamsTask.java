package com.veldevel.ocp.service.task.business.tenant;

public class SetUnknownTypeParamsTask extends AbstractStandbyCreateTask {

    @Override
    public String getName() {
        return "Set unknown type params";
    }
}
