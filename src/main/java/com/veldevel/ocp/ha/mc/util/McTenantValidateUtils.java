/*
 * Checks a list of tenant keys against one status, fetching each tenant from the operation manager
 * of the OCP cluster its key names.
 */
package com.veldevel.ocp.ha.mc.util;

import com.veldevel.ocp.core.constant.ob.tenant.TenantStatus;
import com.veldevel.ocp.core.mc.operation.OcpMultiClusterOperationManagers;
import com.veldevel.ocp.core.mc.operation.model.McTenantKey;
import com.veldevel.ocp.obops.tenant.util.TenantValidateUtils;

import java.util.List;

public class McTenantValidateUtils {

    public static void validateTenantStatusEquals(List<McTenantKey> mcTenantKeys, TenantStatus status) {
        for (McTenantKey key : mcTenantKeys) {
            // Each key is resolved in its own OCP cluster, so one list may span clusters; an empty
            // list checks nothing and passes.
            TenantValidateUtils.validateTenantStatusEquals(OcpMultiClusterOperationManagers
                    .getObTenantOperationManager(key.getOcpClusterId()).getObTenant(key.getTenantId()), status);
        }
    }
}
