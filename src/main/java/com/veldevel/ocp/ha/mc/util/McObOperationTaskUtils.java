package com.veldevel.ocp.ha.mc.util;

import com.veldevel.ocp.core.mc.operation.OcpMultiClusterOperationManagers;
import com.veldevel.ocp.core.mc.operation.model.McObCluster;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObClusterEntity;

import java.util.List;

public class McObOperationTaskUtils {

    /**
     * Lists every multi-cluster entry with that name, primaries and standbys alike, from the
     * leader's view when available.
     */
    public static List<McObCluster> getAllPrimaryStandbyMcObClustersWithName(String obClusterName) {
        return OcpMultiClusterOperationManagers.getMcObClusterOperationManagerPreferLeader()
                .getAllMcObClustersByName(obClusterName);
    }

    // the OB cluster's record in the metadb of the OCP cluster that manages it; null when absent
    public static ObClusterEntity transfer(McObCluster mcObCluster) {
        // The OCP cluster id picks the metadb; the OCP OB cluster id picks the row in it.
        return OcpMultiClusterOperationManagers.getObClusterOperationManager(mcObCluster.getOcpClusterId())
                .getObClusterEntity(mcObCluster.getOcpObClusterId()).orElse(null);
    }
}
