/*
 * Request to create a standby tenant from a primary that may belong to another OCP cluster. It
 * carries the standby's name, zones, parameters, log transport, backup settings and passwords.
 */
package com.veldevel.ocp.obops.tenant.param;

import com.veldevel.ocp.core.constant.ob.tenant.TenantMode;
import com.veldevel.ocp.obsdk.accessor.standby.model.LogTransportMode;

import java.util.List;

import lombok.Data;

@Data
public class CreateStandbyTenantParam {
    private Long primaryOcpClusterId;
    private Long primaryTenantId;
    private String name;
    private TenantMode mode;
    private String primaryZone;
    private List<CreateTenantParam.ZoneParam> zones;
    private List<CreateTenantParam.ParameterParam> parameters;
    private String loadType;
    private Boolean enableArbitration;
    private String serviceName;
    private LogTransportMode logTransportMode;
    private BackupConfigParam backupConfig;
    private Long recoveryDelaySeconds;
    private String standbyROPassword;
    /**
     * Saved by saveStandbyTenantInfo as the standby's super-user credential.
     */
    private String primaryRootPassword;
    private Boolean forceDirectlyCreate;
    private Boolean restoreFromBackup;

    /**
     * True only for Boolean.TRUE; null and false both give false.
     */
    public boolean forceDirectlyCreateNetworkStandby() {
        return Boolean.TRUE.equals(forceDirectlyCreate);
    }

    /**
     * Also null-safe: only Boolean.TRUE gives true.
     */
    public boolean restoreNetworkStandby() {
        return Boolean.TRUE.equals(restoreFromBackup);
    }
}
