package com.veldevel.ocp.service.task.business.mc.operation.ob;

import com.veldevel.ocp.core.mc.OcpClusterManager;
import com.veldevel.ocp.core.mc.management.model.OcpCluster;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.util.BeanUtils;
import com.veldevel.ocp.ha.mc.OcpMultiClusterSyncService;

public class McSyncAllObClusterTask extends AbstractObSwitchoverTask {

    // this OCP cluster's OB clusters and tenants as they are now; the steps before wrote the other OCP clusters' ones
    @Override
    public Context run(Context context) {
        OcpMultiClusterSyncService syncService = BeanUtils.getBean(OcpMultiClusterSyncService.class);
        // Both syncs take the leader OCP cluster, where the mc rows are read from in the other
        // steps. OB clusters are synced before tenants.
        OcpCluster leader = BeanUtils.getBean(OcpClusterManager.class).getLeaderOcpCluster();
        syncService.syncMcObCluster(leader);
        syncService.syncMcObTenant(leader);
        return context;
    }

    @Override
    public String getName() {
        return "Sync all OB cluster";
    }
}
