package com.veldevel.ocp.core.metadb.repo.ob.entity;

import com.veldevel.ocp.core.constant.ob.cluster.ObClusterStatus;
import com.veldevel.ocp.core.constant.ob.cluster.ObSyncStatus;

import lombok.Data;

@Data
public class ObClusterOverview {
    private Long obClusterId;
    private String name;
    private ObClusterStatus status;
    private ObSyncStatus syncStatus;
}
