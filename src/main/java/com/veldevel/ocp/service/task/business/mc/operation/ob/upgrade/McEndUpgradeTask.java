/*
 * Sets the cluster parameter enable_upgrade_mode to the string "False" through the inherited
 * operator. LocalPrimary and LocalStandby share that run unchanged under distinct class names, and
 * each of the two sender classes returns a fresh instance of its matching variant from localTask.
 */
package com.veldevel.ocp.service.task.business.mc.operation.ob.upgrade;

import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.runtime.Subtask;

public abstract class McEndUpgradeTask extends AbstractUpgradeTask {

    @Override
    public String getName() {
        return "End upgrade";
    }

    @Override
    public Context run(Context context) {
        // The value is the literal string "False". Nothing is read first, so running the step
        // again writes the same value.
        operator(context).setParameter("enable_upgrade_mode", "False");
        return context;
    }

    public static class LocalPrimary extends McEndUpgradeTask {
    }

    public static class LocalStandby extends McEndUpgradeTask {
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
