package com.veldevel.ocp.core.metadb.repo.obproxy.entity;

import lombok.Data;

@Data
public class ObproxyServerEntity {
    private String ip;
    private Integer sqlPort;
    private ObproxyClusterEntity cluster;
}
