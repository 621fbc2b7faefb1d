/*
 * Waits for the standby's log restore to become NORMAL. TenantRestoreStatus folds the restore
 * statuses of its log streams, read from its OB cluster, into one status, and waitUntil is given
 * OB_STANDBY_TENANT_RESTORE_STATUS_ABNORMAL as the failure.
 */
package com.veldevel.ocp.service.task.business.tenant;

import com.veldevel.ocp.core.constant.ob.tenant.TenantRestoreStatus;
import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObTenantEntity;
import com.veldevel.ocp.core.task.common.Context;

// every log stream of the standby restores normally
public class CheckTenantLogTransportStatusTask extends AbstractStandbyCreateTask {

    @Override
    public Context run(Context context) {
        ObTenantEntity tenant = tenant(context);
        // The lambda queries OB on each evaluation, so every check sees fresh statuses.
        waitUntil(() -> TenantRestoreStatus.NORMAL == TenantRestoreStatus.fromObLsLogRestoreStatusList(
                ob(tenant).tenant().getLogRestoreStatus(tenant.getObTenantId())),
                ErrorCodes.OB_STANDBY_TENANT_RESTORE_STATUS_ABNORMAL, tenant.getName());
        return context;
    }

    @Override
    public String getName() {
        return "Check tenant log transport status";
    }
}
