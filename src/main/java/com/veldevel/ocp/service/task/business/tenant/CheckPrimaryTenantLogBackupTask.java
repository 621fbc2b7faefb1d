/*
 * Fails the step unless the primary tenant has a log backup task in progress. The primary is named
 * by the JSON key under MC_PRIMARY_TENANT_KEY_ID and is looked up through the leader-preferred
 * multi-cluster manager, so it may belong to another OCP cluster.
 */
package com.veldevel.ocp.service.task.business.tenant;

import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.core.mc.operation.model.McObTenant;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;
import com.veldevel.ocp.core.util.ExceptionUtils;

// a delayed standby needs its primary to run log backup
public class CheckPrimaryTenantLogBackupTask extends AbstractStandbyCreateTask {

    @Override
    public Context run(Context context) {
        McObTenant primary = mcTenant(key(context, ContextKey.MC_PRIMARY_TENANT_KEY_ID));
        // The condition passed is the one that must hold: an empty Optional from
        // getDoingLogBackupTask goes with OB_STANDBY_RECOVERY_DELAY_LOG_BACKUP_NOT_ON and the
        // primary's name.
        ExceptionUtils.unExpected(ob(primary).tenant().getDoingLogBackupTask(primary.getObTenantId()).isPresent(),
                ErrorCodes.OB_STANDBY_RECOVERY_DELAY_LOG_BACKUP_NOT_ON, primary.getTenantName());
        return context;
    }

    @Override
    public String getName() {
        return "Check primary tenant log backup";
    }
}
