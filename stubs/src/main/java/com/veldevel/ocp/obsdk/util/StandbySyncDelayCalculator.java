// Stand-in for the OB SDK (OceanBase can't run here): sync delay of a standby tenant.
package com.veldevel.ocp.obsdk.util;

import com.veldevel.ocp.obsdk.operator.TenantOperator;
import com.veldevel.ocp.obsdk.operator.tenant.model.TenantRole;

public class StandbySyncDelayCalculator {
    public static long calculateByTenantName(String primaryTenantName, String standbyTenantName,
        TenantOperator primaryOperator, TenantOperator standbyOperator, TenantRole primaryRole) {
        // seconds the standby's sync SCN (in ns) lags behind the primary's
        long lag = primaryOperator.getTenant(primaryTenantName).getSyncScn()
            - standbyOperator.getTenant(standbyTenantName).getSyncScn();
        return Math.max(lag, 0) / 1_000_000_000L;
    }
}
