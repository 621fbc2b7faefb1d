/*
 * Result of a relation lookup: the OB clusters and the proxy clusters that serve them.
 */
package com.veldevel.ocp.obproxyops.model;

import com.veldevel.ocp.core.model.obproxy.ObproxyCluster;
import com.veldevel.ocp.obops.cluster.model.ClusterInfo;

import java.util.List;

import lombok.Data;

@Data
public class ProxyroRelationResource {
    private List<ClusterInfo> obClusterList;
    private List<ObproxyCluster> obproxyClusterList;
}
