/*
 * Switchover precheck outcome for one tenant, with its protection mode and level and one
 * ObTenantPreCheckResult per standby.
 */
package com.veldevel.ocp.obops.tenant.model;

import com.veldevel.ocp.obsdk.operator.tenant.model.TenantProtectionLevel;
import com.veldevel.ocp.obsdk.operator.tenant.model.TenantProtectionMode;

import java.util.List;

import lombok.Data;

@Data
public class SwitchoverPreCheckResult {
    private Long ocpClusterId;
    private String clusterName;
    private Long tenantId;
    private String name;
    /**
     * Set by the caller; it is not computed from standbyCheckResults here.
     */
    private boolean valid;
    private TenantProtectionMode protectionMode;
    private TenantProtectionLevel protectionLevel;
    private List<ObTenantPreCheckResult> standbyCheckResults;
}
