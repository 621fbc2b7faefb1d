/*
 * Pre-upgrade check that every tenant of the given cluster entity has status NORMAL.
 */
package com.veldevel.ocp.obops.cluster;

import com.veldevel.ocp.core.constant.ob.tenant.TenantStatus;
import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObClusterEntity;
import com.veldevel.ocp.core.util.ExceptionUtils;

import org.springframework.stereotype.Service;

@Service
public class ClusterUpgradeCheckService {

    // no tenant of the cluster is in the middle of an operation
    public void checkTenantCompatibility(ObClusterEntity cluster) {
        // The check stops at the first tenant that is not NORMAL and names it; a cluster with no
        // tenants passes.
        cluster.getTenants().forEach(tenant -> ExceptionUtils.illegalArgs(tenant.getStatus() == TenantStatus.NORMAL,
                ErrorCodes.OB_TENANT_STATUS_NOT_NORMAL, tenant.getName()));
    }
}
