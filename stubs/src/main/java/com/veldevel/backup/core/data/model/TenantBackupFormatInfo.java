// Stand-in for the OB backup library: tenant identity read from a backup set.
package com.veldevel.backup.core.data.model;

import lombok.Data;

@Data
public class TenantBackupFormatInfo {
    private Long obClusterId;
    private Long obTenantId;
    private String clusterName;
}
