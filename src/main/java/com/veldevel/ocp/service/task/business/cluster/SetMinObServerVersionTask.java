/*
 * Sets the min_observer_version parameter on the cluster picked by the inherited clusterId helper,
 * using the TARGET_VERSION text.
 */
package com.veldevel.ocp.service.task.business.cluster;

import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;
import com.veldevel.ocp.service.task.business.mc.operation.ob.upgrade.AbstractUpgradeTask;

// the cluster CLUSTER_ID takes no server older than the target version
public class SetMinObServerVersionTask extends AbstractUpgradeTask {

    @Override
    public Context run(Context context) {
        // The version is passed through as text, unparsed: 4.2.1 stays the string 4.2.1.
        operator(clusterId(context)).setParameter("min_observer_version", context.get(ContextKey.TARGET_VERSION));
        return context;
    }

    @Override
    public String getName() {
        return "Set min OB server version";
    }
}
