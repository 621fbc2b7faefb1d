/*
 * Waits until the local tenant's ongoing log backup has a checkpoint SCN at or past the tenant's
 * sync SCN. The tenant is resolved through its multi-cluster record and queried through the sys
 * tenant of its OB cluster.
 */
package com.veldevel.ocp.service.task.business.tenant;

import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.core.mc.operation.model.McObTenant;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.obsdk.operator.TenantOperator;

// the former primary TENANT_ID, now a standby, has archived its logs up to where they end (its sync SCN)
public class WaitLogBackupFinishedTask extends AbstractStandbyCreateTask {

    @Override
    public Context run(Context context) {
        McObTenant tenant = mcTenant(localKey(context));
        TenantOperator operator = tenantOperator(tenant);
        // The target is read once before waiting, so logs written later do not move it. A missing
        // backup task counts as not finished.
        long end = operator.getTenant(tenant.getObTenantId()).getSyncScn();
        waitUntil(() -> operator.getDoingLogBackupTask(tenant.getObTenantId())
                .map(task -> task.getCheckpointScn() >= end).orElse(false), ErrorCodes.COMMON_UNEXPECTED,
                "log backup not finished", tenant.getTenantName());
        return context;
    }

    @Override
    public String getName() {
        return "Wait log backup finished";
    }
}
