/*
 * Runs upgrade_post.py through the inherited runScript, passing the STAGED_VERSIONS value after a
 * space as its argument, and returns that call's context.
 */
package com.veldevel.ocp.service.task.business.cluster;

import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;
import com.veldevel.ocp.service.task.business.mc.operation.ob.upgrade.AbstractUpgradeTask;

// per staged version (split on STAGED_VERSIONS), on the primary
public class ExecUpgradePostScriptTask extends AbstractUpgradeTask {

    @Override
    public Context run(Context context) {
        // With STAGED_VERSIONS 3.1.2 the text handed over is upgrade_post.py 3.1.2.
        return runScript(context, "upgrade_post.py " + context.get(ContextKey.STAGED_VERSIONS));
    }

    @Override
    public String getName() {
        return "Exec upgrade post script";
    }
}
