package com.veldevel.ocp.obops.cluster.model;

public class ClusterInfo extends Cluster {
}
