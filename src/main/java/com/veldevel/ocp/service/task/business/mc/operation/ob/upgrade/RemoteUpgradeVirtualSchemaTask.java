/*
 * A sender step whose local step is a new UpgradeVirtualSchemaTask from the cluster package, with
 * its own display name.
 */
package com.veldevel.ocp.service.task.business.mc.operation.ob.upgrade;

import com.veldevel.ocp.core.task.runtime.Subtask;
import com.veldevel.ocp.service.task.business.cluster.UpgradeVirtualSchemaTask;

public class RemoteUpgradeVirtualSchemaTask extends AbstractUpgradeSenderTask {

    @Override
    protected Subtask localTask() {
        // A new instance is made on each call.
        return new UpgradeVirtualSchemaTask();
    }

    @Override
    public String getName() {
        return "Remote upgrade virtual schema";
    }
}
