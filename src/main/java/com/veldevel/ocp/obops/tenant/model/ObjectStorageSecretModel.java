/*
 * Endpoint, access key pair, app id and region for object storage, made with the builder or copied
 * from the metadb DTO.
 */
package com.veldevel.ocp.obops.tenant.model;

import com.veldevel.ocp.core.metadb.repo.ob.entity.ObjectStorageSecretDto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.beans.BeanUtils;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ObjectStorageSecretModel {
    private String endpoint;
    private String accessKeyId;
    private String accessKeySecret;
    private String appId;
    private String region;

    public static ObjectStorageSecretModel fromObjectStorageSecretDto(ObjectStorageSecretDto dto) {
        if (dto == null) {
            return null;
        }
        ObjectStorageSecretModel model = new ObjectStorageSecretModel();
        // Copies properties whose names and types match; those missing on either side stay null,
        // and a null DTO gives null.
        BeanUtils.copyProperties(dto, model);
        return model;
    }
}
