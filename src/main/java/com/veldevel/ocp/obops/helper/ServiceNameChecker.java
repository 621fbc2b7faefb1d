/*
 * Checks made before a tenant's service name is set: the cluster must meet a minimum version, and
 * the name must not already be used by a tenant outside the tenant's standby relation anywhere in
 * the multi-cluster view.
 */
package com.veldevel.ocp.obops.helper;

import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.core.mc.operation.McObTenantOperationManager;
import com.veldevel.ocp.core.mc.operation.OcpMultiClusterOperationManagers;
import com.veldevel.ocp.core.mc.operation.model.McTenantKey;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObClusterEntity;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObTenantEntity;
import com.veldevel.ocp.core.util.ExceptionUtils;
import com.veldevel.ocp.obops.cluster.helper.ClusterValidateUtils;
import com.veldevel.ocp.obops.tenant.util.TenantValidateUtils;

import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class ServiceNameChecker {

    public void checkObVersionForServiceName(ObClusterEntity cluster) {
        // The minimum version comes from TenantValidateUtils, and the error carries the cluster
        // name, OB cluster id and that version.
        ClusterValidateUtils.validateClusterVersionAfter(cluster, TenantValidateUtils.SERVICE_NAME_MIN_VERSION);
    }

    // the tenants of its standby relation share the name; no other tenant of the group may have it
    public void checkServiceNameNoConflict(ObTenantEntity tenant, String serviceName) {
        McObTenantOperationManager manager =
                OcpMultiClusterOperationManagers.getMcObTenantOperationManagerPreferLeader();
        // The relation's tenants are reduced to McTenantKey values so the scan below can exclude
        // them with a set lookup.
        Set<McTenantKey> relation = manager.listAllTenantsInSameStandbyRelation(tenant.getObCluster().getName(),
                tenant.getId()).stream().map(McTenantKey::keyOf).collect(Collectors.toSet());
        // Names match case-insensitively, and a tenant with no service name never matches, because
        // equalsIgnoreCase on null is false. Only the first conflicting tenant is reported, by
        // calling require with a false condition and the conflict code.
        manager.listAllMcObTenants().stream()
                .filter(t -> serviceName.equalsIgnoreCase(t.getServiceName())
                        && !relation.contains(McTenantKey.keyOf(t)))
                .findFirst().ifPresent(t -> ExceptionUtils.require(false, ErrorCodes.MC_OB_TENANT_SERVICE_NAME_CONFLICT,
                        serviceName, t.getTenantName()));
    }
}
