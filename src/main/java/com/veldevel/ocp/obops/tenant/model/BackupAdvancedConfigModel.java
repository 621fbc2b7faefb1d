/*
 * One key-value pair of advanced backup settings, built from metadb DTOs.
 */
package com.veldevel.ocp.obops.tenant.model;

import com.veldevel.ocp.common.json.JsonUtils;
import com.veldevel.ocp.core.metadb.repo.ob.entity.BackupAdvancedConfigDto;

import java.util.List;

import lombok.Data;

@Data
public class BackupAdvancedConfigModel {
    private String key;
    private String value;

    public static List<BackupAdvancedConfigModel> fromBackupAdvancedConfigDtos(List<BackupAdvancedConfigDto> dtos) {
        // Serialising and then parsing copies each DTO's fields by JSON property name; null stays
        // null rather than becoming an empty list.
        return dtos == null ? null
                : JsonUtils.fromJsonList(JsonUtils.toJsonString(dtos), BackupAdvancedConfigModel.class);
    }
}
