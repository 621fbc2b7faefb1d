/*
 * Builds a new OcpClusterOperationManager on each call, for the metadb named by the cluster's
 * connect properties.
 */
package com.veldevel.ocp.core.mc.management;

import com.veldevel.ocp.core.mc.management.model.OcpCluster;

public class OcpMultiClusterManagementManagers {

    public static OcpClusterOperationManager getOcpClusterOperationManager(OcpCluster ocpCluster) {
        return new OcpClusterOperationManager(ocpCluster.getConnectProperties());
    }
}
