/*
 * Endpoint, key pair and region for S3-style storage, with Lombok builder and constructors.
 */
package com.veldevel.ocp.backup.model.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class S3AccessKey {
    private String endpoint;
    private String accessKeyId;
    private String accessKeySecret;
    private String region;
}
