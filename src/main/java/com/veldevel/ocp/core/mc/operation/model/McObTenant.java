/*
 * Describes one OB tenant as known to a given OCP cluster, with the key of its primary tenant, its
 * log transport mode and access points; fromEntity fills only what the entity carries and leaves
 * those last fields null.
 */
package com.veldevel.ocp.core.mc.operation.model;

import com.veldevel.ocp.core.constant.ob.tenant.ServiceNameStatus;
import com.veldevel.ocp.core.constant.ob.tenant.TenantMode;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObTenantEntity;
import com.veldevel.ocp.obsdk.accessor.standby.model.LogTransportMode;
import com.veldevel.ocp.obsdk.connector.ObServerAddr;
import com.veldevel.ocp.obsdk.operator.tenant.model.TenantRole;

import java.util.List;

import lombok.Data;

@Data
public class McObTenant {
    private Long ocpClusterId;
    private String clusterName;
    private Long tenantId;
    private Long obTenantId;
    private String tenantName;
    private TenantMode mode;
    private TenantRole role;
    private String serviceName;
    private ServiceNameStatus serviceNameStatus;
    private Long primaryTenantOcpClusterId;
    private Long primaryTenantId;
    private LogTransportMode logTransportMode;
    private List<ObServerAddr> accessPoints;

    /**
     * True only when both halves of the primary tenant key are set; one null counts as no link.
     */
    public boolean hasPrimaryInfo() {
        return primaryTenantOcpClusterId != null && primaryTenantId != null;
    }

    /**
     * Calling equals on the constant makes this false, not a failure, when the status is null.
     */
    public boolean hasValidServiceName() {
        return ServiceNameStatus.VALID.equals(serviceNameStatus);
    }

    public static McObTenant fromEntity(ObTenantEntity entity, Long ocpClusterId) {
        McObTenant tenant = new McObTenant();
        tenant.setOcpClusterId(ocpClusterId);
        // Needs the entity's cluster to be set, else this throws a NullPointerException.
        tenant.setClusterName(entity.getObCluster().getName());
        tenant.setTenantId(entity.getId());
        tenant.setObTenantId(entity.getObTenantId());
        tenant.setTenantName(entity.getName());
        tenant.setMode(entity.getMode());
        tenant.setRole(entity.getRole());
        tenant.setServiceName(entity.getServiceName());
        tenant.setServiceNameStatus(entity.getServiceNameStatus());
        return tenant;
    }
}
