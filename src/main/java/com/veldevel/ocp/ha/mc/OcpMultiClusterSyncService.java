/*
 * Syncs OB cluster, tenant and proxy cluster records, each call given the leader OcpCluster.
 */
package com.veldevel.ocp.ha.mc;

import com.veldevel.ocp.core.mc.management.model.OcpCluster;

public interface OcpMultiClusterSyncService {

    void syncMcObCluster(OcpCluster leader);

    void syncMcObTenant(OcpCluster leader);

    void syncMcObProxyCluster(OcpCluster leader);
}
