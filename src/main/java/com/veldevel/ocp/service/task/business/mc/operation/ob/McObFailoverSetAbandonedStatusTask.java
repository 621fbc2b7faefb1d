/*
 * Sets every OB cluster in OB_CLUSTER_IDS under CLUSTER_NAME to the TARGET_CLUSTER_STATUS status,
 * each in the metadb of the OCP cluster that manages it per the leader's records.
 */
package com.veldevel.ocp.service.task.business.mc.operation.ob;

import com.veldevel.ocp.core.constant.ob.cluster.ObClusterStatus;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;

public class McObFailoverSetAbandonedStatusTask extends AbstractObSwitchoverTask {

    @Override
    public Context run(Context context) {
        // Parsed once before the loop; valueOf needs the exact constant name and throws
        // IllegalArgumentException otherwise.
        ObClusterStatus status = ObClusterStatus.valueOf(context.get(ContextKey.TARGET_CLUSTER_STATUS));
        // An empty list changes nothing.
        for (String obClusterId : context.getList(ContextKey.OB_CLUSTER_IDS)) {
            updateObClusterStatus(context.get(ContextKey.CLUSTER_NAME), Long.valueOf(obClusterId), status);
        }
        return context;
    }

    @Override
    public String getName() {
        return "OB failover set abandoned status";
    }
}
