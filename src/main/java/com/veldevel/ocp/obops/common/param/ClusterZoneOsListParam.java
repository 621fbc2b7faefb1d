/*
 * Builds a nested map keyed by each cluster's OB cluster id as a string, whose values map zone
 * name to architecture, and hands it out through toMap.
 */
package com.veldevel.ocp.obops.common.param;

import com.veldevel.ocp.core.metadb.repo.ob.entity.ObClusterEntity;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObZoneEntity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The zones of the clusters of a primary/standby group with the architecture of their hosts, by OB cluster id.
 */
public class ClusterZoneOsListParam {

    private final Map<String, Object> clusterZones = new LinkedHashMap<>();

    public static ClusterZoneOsListParam fromObClustersForPrimaryStandby(List<ObClusterEntity> clusters) {
        ClusterZoneOsListParam param = new ClusterZoneOsListParam();
        // Both maps keep insertion order. When two zones share a name, the first architecture
        // wins, and two clusters with the same OB cluster id leave only the last one's zones.
        clusters.forEach(cluster -> param.clusterZones.put(String.valueOf(cluster.getObClusterId()),
                cluster.getZones().stream().collect(Collectors.toMap(ObZoneEntity::getName,
                        ObZoneEntity::getArchitecture, (a, b) -> a, LinkedHashMap::new))));
        return param;
    }

    public Map<String, Object> toMap() {
        // Returns the internal map itself, not a copy, so changes the caller makes show up here.
        return clusterZones;
    }
}
