/*
 * Runs upgrade_health_checker.py with no arguments through the inherited runScript and returns the
 * context that call gives back.
 */
package com.veldevel.ocp.service.task.business.cluster;

import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.service.task.business.mc.operation.ob.upgrade.AbstractUpgradeTask;

// on the primary
public class ExecUpgradeClusterHealthCheckerScriptTask extends AbstractUpgradeTask {

    @Override
    public Context run(Context context) {
        return runScript(context, "upgrade_health_checker.py");
    }

    @Override
    public String getName() {
        return "Exec upgrade cluster health checker script";
    }
}
