package com.veldevel.ocp.service.task.business.tenant;

public class SwitchoverToStandbyTenantTask extends AbstractStandbyOperateTask {

    @Override
    public String getName() {
        return "Switchover to standby tenant";
    }
}
