/*
 * One switchover entry: the tenant, the standby to switch with, by its OCP cluster id and tenant
 * id, and optional log backup settings.
 */
package com.veldevel.ocp.obops.tenant.param;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SwitchoverObTenantParam {
    private Long tenantId;
    private Long standbyOcpClusterId;
    private Long standbyTenantId;
    private Boolean startLogBackup;
    private BackupConfigParam backupConfig;
}
