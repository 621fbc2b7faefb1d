package com.veldevel.ocp.service.task.business.cluster;

import com.veldevel.ocp.service.task.business.mc.operation.ob.upgrade.AbstractUpgradeTask;

public class ExecUpgradePostScriptTask extends AbstractUpgradeTask {

    @Override
    public String getName() {
        return "Exec upgrade post script";
    }
}
