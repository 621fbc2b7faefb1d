package com.veldevel.ocp.service.task.business.cluster;

import com.veldevel.ocp.service.task.business.mc.operation.ob.upgrade.AbstractUpgradeTask;

public class SetMinObServerVersionTask extends AbstractUpgradeTask {

    @Override
    public String getName() {
        return "Set min OB server version";
    }
}
