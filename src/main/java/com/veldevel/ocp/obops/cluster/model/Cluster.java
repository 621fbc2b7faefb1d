/*
 * Plain holder of a cluster name and an OcpClusterView.
 */
package com.veldevel.ocp.obops.cluster.model;

import com.veldevel.ocp.core.common.OcpClusterView;

import lombok.Data;

@Data
public class Cluster {
    private String name;
    private OcpClusterView ocpCluster;
}
