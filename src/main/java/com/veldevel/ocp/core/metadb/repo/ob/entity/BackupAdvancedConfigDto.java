/*
 * One key and value pair of advanced backup configuration.
 */
package com.veldevel.ocp.core.metadb.repo.ob.entity;

import lombok.Data;

@Data
public class BackupAdvancedConfigDto {
    private String key;
    private String value;
}
