/*
 * Fails the OB cluster CLUSTER_ID over to primary through its sys-tenant operator, then records
 * PRIMARY as its type through ClusterDaoManager.
 */
package com.veldevel.ocp.service.task.business.cluster;

import com.veldevel.ocp.core.constant.ob.cluster.ObClusterType;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.service.task.business.mc.operation.ob.AbstractObSwitchoverTask;

public class FailoverToPrimaryTask extends AbstractObSwitchoverTask {

    @Override
    public Context run(Context context) {
        Long clusterId = clusterId(context);
        operator(clusterId).failoverToPrimary();
        // Done after the failover call, so a failover that throws leaves the stored type
        // unchanged.
        clusterDaoManager().updateClusterType(clusterId, ObClusterType.PRIMARY);
        return context;
    }

    @Override
    public String getName() {
        return "Failover to primary";
    }
}
