/*
 * Sets OB_CLUSTER_ID in the shared context. LocalStandby takes one entry per run from a list of
 * local standby cluster ids, using and then advancing a stored index. Primary copies the value
 * from the inherited obClusterId lookup.
 */
package com.veldevel.ocp.service.task.business.mc.operation.ob.upgrade;

import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;

// points the context (OB_CLUSTER_ID) at the cluster whose zone steps follow
public abstract class McSetClusterContextTask extends AbstractUpgradeTask {

    @Override
    public String getName() {
        return "Set cluster context";
    }

    // the local standby at the index, then the next one
    public static class LocalStandby extends McSetClusterContextTask {
        @Override
        public Context run(Context context) {
            int index = Integer.parseInt(context.get(ContextKey.MC_OPERATION_UPGRADE_LOCAL_STANDBY_CLUSTER_INDEX));
            // With index 0 and ids ["11", "12"], the first run uses 11 and stores 1, and the
            // second uses 12 and stores 2. A third run throws IndexOutOfBoundsException, so the
            // number of runs must match the list size.
            Long clusterId = Long.valueOf(context.getList(ContextKey.MC_OPERATION_UPGRADE_LOCAL_STANDBY_CLUSTER_IDS)
                    .get(index));
            // The stored value is the OB cluster id from the looked-up record, not the list entry
            // itself.
            context.put(ContextKey.OB_CLUSTER_ID, clusterDaoManager().nullSafeGetCluster(clusterId).getObClusterId());
            // The index advances only after the put, so a failed lookup leaves it unchanged and
            // rerunning the step reads the same entry.
            context.put(ContextKey.MC_OPERATION_UPGRADE_LOCAL_STANDBY_CLUSTER_INDEX, index + 1);
            return context;
        }
    }

    public static class Primary extends McSetClusterContextTask {
        @Override
        public Context run(Context context) {
            context.put(ContextKey.OB_CLUSTER_ID, obClusterId(context));
            return context;
        }
    }
}
