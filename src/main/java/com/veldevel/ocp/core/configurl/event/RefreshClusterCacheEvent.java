/*
 * Immutable event carrying the names of clusters to refresh.
 */
package com.veldevel.ocp.core.configurl.event;

import java.util.List;

import lombok.Value;

@Value
public class RefreshClusterCacheEvent {
    List<String> clusterNames;
}
