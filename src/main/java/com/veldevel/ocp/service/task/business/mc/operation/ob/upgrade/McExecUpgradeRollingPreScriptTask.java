/*
 * Runs upgrade_rolling_pre.py through the inherited runScript helper. The Primary and LocalStandby
 * variants share that run unchanged, and each sender class returns a new instance of its matching
 * variant.
 */
package com.veldevel.ocp.service.task.business.mc.operation.ob.upgrade;

import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.runtime.Subtask;

public abstract class McExecUpgradeRollingPreScriptTask extends AbstractUpgradeTask {

    @Override
    public String getName() {
        return "Exec upgrade rolling pre script";
    }

    @Override
    public Context run(Context context) {
        // Only the script name sets this step apart from the other script steps.
        return runScript(context, "upgrade_rolling_pre.py");
    }

    /**
     * Named Primary rather than LocalPrimary; RemotePrimarySenderTask is the class that returns
     * it.
     */
    public static class Primary extends McExecUpgradeRollingPreScriptTask {
    }

    public static class LocalStandby extends McExecUpgradeRollingPreScriptTask {
    }

    public static class RemotePrimarySenderTask extends AbstractUpgradeSenderTask {
        @Override
        protected Subtask localTask() {
            return new Primary();
        }
    }

    public static class RemoteStandbySenderTask extends AbstractUpgradeSenderTask {
        @Override
        protected Subtask localTask() {
            return new LocalStandby();
        }
    }
}
