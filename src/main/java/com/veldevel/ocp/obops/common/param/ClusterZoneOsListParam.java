package com.veldevel.ocp.obops.common.param;

import com.veldevel.ocp.core.metadb.repo.ob.entity.ObClusterEntity;

import java.util.List;
import java.util.Map;

public class ClusterZoneOsListParam {

    public static ClusterZoneOsListParam fromObClustersForPrimaryStandby(List<ObClusterEntity> clusters) {
        throw new UnsupportedOperationException("OB cluster upgrade");
    }

    public Map<String, Object> toMap() {
        throw new UnsupportedOperationException("OB cluster upgrade");
    }
}
