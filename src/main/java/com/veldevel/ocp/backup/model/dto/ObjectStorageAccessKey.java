/*
 * Generic object store credentials: endpoint, key pair, app id and region, none checked here.
 */
package com.veldevel.ocp.backup.model.dto;

import lombok.Data;

@Data
public class ObjectStorageAccessKey {
    private String endpoint;
    private String accessKeyId;
    private String accessKeySecret;
    private String appId;
    private String region;
}
