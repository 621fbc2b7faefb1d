package com.veldevel.ocp.obops.cluster;

import com.veldevel.ocp.core.metadb.repo.ob.entity.ObClusterEntity;

import org.springframework.stereotype.Service;

@Service
public class ClusterUpgradeCheckService {

    public void checkTenantCompatibility(ObClusterEntity cluster) {
        throw new UnsupportedOperationException("OB cluster upgrade");
    }
}
