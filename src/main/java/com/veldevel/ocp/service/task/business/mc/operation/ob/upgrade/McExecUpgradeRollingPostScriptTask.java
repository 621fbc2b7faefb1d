/*
 * Runs upgrade_rolling_post.py through the inherited runScript helper. The primary and standby
 * variants share that run unchanged, and each sender class returns a new instance of its matching
 * variant from localTask.
 */
package com.veldevel.ocp.service.task.business.mc.operation.ob.upgrade;

import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.runtime.Subtask;

public abstract class McExecUpgradeRollingPostScriptTask extends AbstractUpgradeTask {

    @Override
    public String getName() {
        return "Exec upgrade rolling post script";
    }

    @Override
    public Context run(Context context) {
        // This uses the same helper as the other script steps; only the script name differs.
        return runScript(context, "upgrade_rolling_post.py");
    }

    /**
     * Empty subclasses: the outer class is abstract, so these give the primary and standby steps
     * concrete types.
     */
    public static class LocalPrimary extends McExecUpgradeRollingPostScriptTask {
    }

    public static class LocalStandby extends McExecUpgradeRollingPostScriptTask {
    }

    public static class RemotePrimarySenderTask extends AbstractUpgradeSenderTask {
        @Override
        protected Subtask localTask() {
            return new LocalPrimary();
        }
    }

    public static class RemoteStandbySenderTask extends AbstractUpgradeSenderTask {
        @Override
        protected Subtask localTask() {
            return new LocalStandby();
        }
    }
}
