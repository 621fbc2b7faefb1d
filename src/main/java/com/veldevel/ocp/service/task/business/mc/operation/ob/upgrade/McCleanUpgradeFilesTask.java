/*
 * Asks the host agent on each server of the task's cluster to run CLEAN_FILES for the upgrade to
 * TARGET_VERSION. Local is the concrete step, and RemoteSenderTask supplies a new Local from
 * localTask.
 */
package com.veldevel.ocp.service.task.business.mc.operation.ob.upgrade;

import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;
import com.veldevel.ocp.core.task.runtime.Subtask;
import com.veldevel.ocp.standin.HostAgent;

// the packages and scripts of the upgrade, from every host of the cluster
public abstract class McCleanUpgradeFilesTask extends AbstractUpgradeTask {

    @Override
    public String getName() {
        return "Clean upgrade files";
    }

    @Override
    public Context run(Context context) {
        // The argument joins the literal "upgrade " with the target version, so version X gives
        // "upgrade X". A missing TARGET_VERSION gives "upgrade null" by string concatenation.
        cluster(context).getServers().forEach(server -> HostAgent.execute(server.getIp(), HostAgent.CLEAN_FILES,
                "upgrade " + context.get(ContextKey.TARGET_VERSION)));
        return context;
    }

    /**
     * Empty subclass that gives the abstract outer class a concrete type.
     */
    public static class Local extends McCleanUpgradeFilesTask {
    }

    public static class RemoteSenderTask extends AbstractUpgradeSenderTask {
        @Override
        protected Subtask localTask() {
            return new Local();
        }
    }
}
