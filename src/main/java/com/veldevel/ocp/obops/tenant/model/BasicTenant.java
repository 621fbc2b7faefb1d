/*
 * Short summary of a tenant with its OCP cluster, OB cluster, role, short version and service
 * name, used in TenantInfo for its primary and its standbys.
 */
package com.veldevel.ocp.obops.tenant.model;

import com.veldevel.ocp.core.constant.ob.tenant.ServiceNameStatus;
import com.veldevel.ocp.obsdk.operator.tenant.model.TenantRole;

import lombok.Data;

@Data
public class BasicTenant {
    private Long ocpClusterId;
    private Long clusterId;
    private String clusterName;
    private Long tenantId;
    private String tenantName;
    private TenantRole role;
    private String obShortVersion;
    private String serviceName;
    private ServiceNameStatus serviceNameStatus;
}
