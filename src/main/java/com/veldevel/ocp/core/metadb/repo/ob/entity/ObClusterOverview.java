/*
 * Lighter view of an OB cluster, with identity, type, version, rootserver JSON and status, enough
 * to build an McObCluster.
 */
package com.veldevel.ocp.core.metadb.repo.ob.entity;

import com.veldevel.ocp.core.constant.ob.cluster.ObClusterStatus;
import com.veldevel.ocp.core.constant.ob.cluster.ObClusterType;
import com.veldevel.ocp.core.constant.ob.cluster.ObSyncStatus;

import lombok.Data;

@Data
public class ObClusterOverview {
    private Long id;
    private Long obClusterId;
    private String name;
    private ObClusterType type;
    private String obVersion;
    private String rootserverJson;
    private ObClusterStatus status;
    private ObSyncStatus syncStatus;
}
