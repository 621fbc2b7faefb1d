// Stand-in for the OB SDK (OceanBase can't run here): a tenant as OB reports it.
package com.veldevel.ocp.obsdk.operator.tenant.model;

import lombok.Data;

@Data
public class ObTenant {
    private Long tenantId;
    private String tenantName;
    private TenantType tenantType;
    private TenantRole tenantRole;
    private TenantProtectionMode protectionMode;
    private TenantProtectionLevel protectionLevel;
    private Long syncScn;
    private Long recoveryUntilScn;
    private TenantSwitchoverStatus switchoverStatus;
    private Boolean locked;
}
