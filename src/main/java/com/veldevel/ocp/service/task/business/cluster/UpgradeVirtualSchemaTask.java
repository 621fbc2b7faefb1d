/*
 * Runs upgrade_virtual_schema.py with no arguments through the inherited runScript and returns the
 * context that call gives back.
 */
package com.veldevel.ocp.service.task.business.cluster;

import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.service.task.business.mc.operation.ob.upgrade.AbstractUpgradeTask;

// on the primary, its binaries replaced
public class UpgradeVirtualSchemaTask extends AbstractUpgradeTask {

    @Override
    public Context run(Context context) {
        return runScript(context, "upgrade_virtual_schema.py");
    }

    @Override
    public String getName() {
        return "Upgrade virtual schema";
    }
}
