package com.veldevel.ocp.core.metadb.repo.ob.entity;

import com.veldevel.ocp.core.constant.ob.cluster.ObServerStatus;

import lombok.Data;

@Data
public class ObServerEntity {
    private Long hostId;
    private String ip;
    private Integer sqlPort;
    private String version;
    private ObServerStatus status;
}
