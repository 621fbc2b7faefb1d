/*
 * Wraps the cluster package's ExecUpgradePreScriptTask as the local step of RemoteSenderTask.
 */
package com.veldevel.ocp.service.task.business.mc.operation.ob.upgrade;

import com.veldevel.ocp.core.task.runtime.Subtask;
import com.veldevel.ocp.service.task.business.cluster.ExecUpgradePreScriptTask;

public final class McExecUpgradePreScriptTask {

    /**
     * Not instantiable; the outer class only groups the sender.
     */
    private McExecUpgradePreScriptTask() {
    }

    public static class RemoteSenderTask extends AbstractUpgradeSenderTask {
        @Override
        protected Subtask localTask() {
            return new ExecUpgradePreScriptTask();
        }
    }
}
