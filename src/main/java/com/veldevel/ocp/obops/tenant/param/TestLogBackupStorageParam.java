/*
 * Input holding an OCP cluster id, a target tenant id and a backup config.
 */
package com.veldevel.ocp.obops.tenant.param;

import lombok.Data;

@Data
public class TestLogBackupStorageParam {
    private Long ocpClusterId;
    private Long targetTenantId;
    private BackupConfigParam backupConfig;
}
