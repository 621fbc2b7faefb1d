package com.veldevel.ocp.core.metadb.repo.obproxy.entity;

import com.veldevel.ocp.compute.vpc.Vpc;
import com.veldevel.ocp.core.constant.obproxy.ObproxyClusterLockStatus;
import com.veldevel.ocp.core.constant.obproxy.ObproxyWorkMode;

import lombok.Data;

@Data
public class ObproxyClusterEntity {
    private Long id;
    private String name;
    private ObproxyClusterLockStatus status;
    private ObproxyWorkMode workMode;
    private String minObProxyVersion;
    private boolean emptyCluster;
    // the distinct statuses of its servers, comma separated (null: no server)
    private String serverStatus;
    // every host here is on the one default network
    private Vpc vpc = new Vpc();

    public String getMinVersion() {
        return minObProxyVersion;
    }
}
