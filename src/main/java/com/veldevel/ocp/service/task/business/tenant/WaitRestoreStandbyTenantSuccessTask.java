/*
 * Waits for a tenant with the standby's name to appear in its OB cluster, using the same lookup
 * that PrepareCreateTenantTask requires to return null before creation. The failure is
 * OB_STANDBY_TENANT_RESTORE_STATUS_ABNORMAL.
 */
package com.veldevel.ocp.service.task.business.tenant;

import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObTenantEntity;
import com.veldevel.ocp.core.task.common.Context;

// the restore job ends with the tenant in its cluster
public class WaitRestoreStandbyTenantSuccessTask extends AbstractStandbyCreateTask {

    @Override
    public Context run(Context context) {
        ObTenantEntity tenant = tenant(context);
        waitUntil(() -> ob(tenant).tenant().getTenant(tenant.getName()) != null,
                ErrorCodes.OB_STANDBY_TENANT_RESTORE_STATUS_ABNORMAL, tenant.getName());
        return context;
    }

    @Override
    public String getName() {
        return "Wait restore standby tenant success";
    }
}
