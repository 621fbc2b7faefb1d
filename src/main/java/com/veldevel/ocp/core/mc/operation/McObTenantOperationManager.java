package com.veldevel.ocp.core.mc.operation;

import com.veldevel.ocp.core.constant.ob.tenant.ServiceNameStatus;
import com.veldevel.ocp.core.mc.connection.OcpMetadbConnectTemplate;
import com.veldevel.ocp.core.mc.operation.model.McObTenant;
import com.veldevel.ocp.core.mc.operation.model.McTenantKey;

import java.util.List;
import java.util.Set;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class McObTenantOperationManager {
    private final OcpMetadbConnectTemplate template;

    public List<McObTenant> listAllMcObTenants() {
        throw new UnsupportedOperationException("OCP cluster group");
    }

    public List<McObTenant> listMcObTenantByOcpClusterId(Long ocpClusterId) {
        throw new UnsupportedOperationException("OCP cluster group");
    }

    public List<McObTenant> listMcObTenantByPrimaryTenant(Long primaryOcpClusterId, Long primaryTenantId) {
        throw new UnsupportedOperationException("OCP cluster group");
    }

    public List<McObTenant> listMcObTenantByTenantKeys(Set<McTenantKey> keys) {
        throw new UnsupportedOperationException("OCP cluster group");
    }

    public List<McObTenant> listAllTenantsInSameStandbyRelation(String obClusterName, Long tenantId) {
        throw new UnsupportedOperationException("OCP cluster group");
    }

    public McObTenant findRootPrimaryTenant(McObTenant tenant) {
        throw new UnsupportedOperationException("OCP cluster group");
    }

    public McObTenant findRootPrimaryTenant(String obClusterName, Long tenantId) {
        throw new UnsupportedOperationException("OCP cluster group");
    }

    public McObTenant getMcObTenant(Long ocpClusterId, Long tenantId) {
        throw new UnsupportedOperationException("OCP cluster group");
    }

    public McObTenant getMcObTenant(String obClusterName, Long tenantId) {
        throw new UnsupportedOperationException("OCP cluster group");
    }

    public McObTenant getMcObTenant(String obClusterName, String tenantName) {
        throw new UnsupportedOperationException("OCP cluster group");
    }

    public void saveMcObTenant(McObTenant mcObTenant) {
        throw new UnsupportedOperationException("OCP cluster group");
    }

    public void updateServiceName(Long ocpClusterId, Long tenantId, String serviceName, ServiceNameStatus status) {
        throw new UnsupportedOperationException("OCP cluster group");
    }

    public void deleteAllMcObTenants() {
        throw new UnsupportedOperationException("OCP cluster group");
    }

    public void deleteMcObTenants(Long ocpClusterId, List<Long> tenantIds) {
        throw new UnsupportedOperationException("OCP cluster group");
    }

    public void deleteMcObTenantsByOcpClusterId(Long ocpClusterId) {
        throw new UnsupportedOperationException("OCP cluster group");
    }

    public void deletePrimaryInfoByPrimaryOcpClusterId(Long primaryOcpClusterId) {
        throw new UnsupportedOperationException("OCP cluster group");
    }

    public void lockTenant(Long ocpClusterId, String obClusterName, Long tenantId) {
        throw new UnsupportedOperationException("OCP cluster group");
    }

    public void unlockTenant(Long ocpClusterId, String obClusterName, Long tenantId) {
        throw new UnsupportedOperationException("OCP cluster group");
    }
}
