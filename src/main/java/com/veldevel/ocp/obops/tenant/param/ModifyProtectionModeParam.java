/*
 * Names a standby tenant by OCP cluster id and tenant id, with the protection mode to set.
 */
package com.veldevel.ocp.obops.tenant.param;

import com.veldevel.ocp.obsdk.operator.tenant.model.TenantProtectionMode;

import lombok.Data;

@Data
public class ModifyProtectionModeParam {
    private Long standbyTenantOcpClusterId;
    private Long standbyTenantId;
    private TenantProtectionMode protectionMode;
}
