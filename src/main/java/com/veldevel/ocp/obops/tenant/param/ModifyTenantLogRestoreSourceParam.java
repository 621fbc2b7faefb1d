/*
 * Request to point a tenant's log restore at a source tenant, with the transport mode, backup
 * settings and recovery delay in seconds.
 */
package com.veldevel.ocp.obops.tenant.param;

import com.veldevel.ocp.obsdk.accessor.standby.model.LogTransportMode;

import lombok.Data;

@Data
public class ModifyTenantLogRestoreSourceParam {
    private Long sourceTenantOcpClusterId;
    private Long sourceTenantId;
    private LogTransportMode logTransportMode;
    private BackupConfigParam backupConfig;
    private Long recoveryDelaySeconds;
}
