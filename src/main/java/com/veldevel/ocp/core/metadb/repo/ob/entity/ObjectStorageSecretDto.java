package com.veldevel.ocp.core.metadb.repo.ob.entity;

import lombok.Data;

@Data
public class ObjectStorageSecretDto {
    private String accessKeyId;
    private String accessKeySecret;
    private String appId;
    private String endpoint;
    private String region;
}
