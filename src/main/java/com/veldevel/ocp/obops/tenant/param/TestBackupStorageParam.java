/*
 * Names a primary tenant and the backup config to test against it.
 */
package com.veldevel.ocp.obops.tenant.param;

import lombok.Data;

@Data
public class TestBackupStorageParam {
    private Long primaryOcpClusterId;
    private Long primaryTenantId;
    private BackupConfigParam backupConfig;
}
