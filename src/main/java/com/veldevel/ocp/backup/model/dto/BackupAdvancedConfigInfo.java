/*
 * One extra storage setting as a key and value string.
 */
package com.veldevel.ocp.backup.model.dto;

import lombok.Data;

@Data
public class BackupAdvancedConfigInfo {
    private String key;
    private String value;
}
