/*
 * Runs upgrade_checker.py through the inherited runScript helper and returns the context that
 * helper returns. RemoteSenderTask supplies a new Local as its local step.
 */
package com.veldevel.ocp.service.task.business.mc.operation.ob.upgrade;

import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.runtime.Subtask;

public abstract class McExecUpgradeCheckerScriptTask extends AbstractUpgradeTask {

    @Override
    public String getName() {
        return "Exec upgrade checker script";
    }

    @Override
    public Context run(Context context) {
        // The helper's result is returned as is, so any change it makes to the context reaches
        // later steps.
        return runScript(context, "upgrade_checker.py");
    }

    public static class Local extends McExecUpgradeCheckerScriptTask {
    }

    public static class RemoteSenderTask extends AbstractUpgradeSenderTask {
        @Override
        protected Subtask localTask() {
            return new Local();
        }
    }
}
