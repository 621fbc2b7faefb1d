package com.veldevel.ocp.service.task.business.cluster;

import com.veldevel.ocp.service.task.business.mc.operation.ob.upgrade.AbstractUpgradeTask;

public class ExecUpgradePreScriptTask extends AbstractUpgradeTask {

    @Override
    public String getName() {
        return "Exec upgrade pre script";
    }
}
