/*
 * Picks the standby tenant implementation by log transport mode and declares the three operations
 * every implementation provides: creating a standby, switchover, and changing the restore source.
 */
package com.veldevel.ocp.ha.mc;

import com.veldevel.ocp.core.task.engine.model.TaskInstance;
import com.veldevel.ocp.core.util.BeanUtils;
import com.veldevel.ocp.ha.mc.operation.McLogBackupStandbyTenantOperator;
import com.veldevel.ocp.ha.mc.operation.McNetworkStandbyTenantOperator;
import com.veldevel.ocp.obops.tenant.param.CreateStandbyTenantParam;
import com.veldevel.ocp.obops.tenant.param.ModifyTenantLogRestoreSourceParam;
import com.veldevel.ocp.obops.tenant.param.SwitchoverObTenantParam;
import com.veldevel.ocp.obsdk.accessor.standby.model.LogTransportMode;

public interface McStandbyTenantOperator {

    static McStandbyTenantOperator getOperator(LogTransportMode mode) {
        // Only LOG_BACKUP selects the log backup operator; any other mode falls to the network
        // operator. Because equals is called on the constant, a null mode does not throw and also
        // goes to the network operator.
        return LogTransportMode.LOG_BACKUP.equals(mode)
                ? BeanUtils.getBean(McLogBackupStandbyTenantOperator.class)
                : BeanUtils.getBean(McNetworkStandbyTenantOperator.class);
    }

    TaskInstance createStandbyTenant(Long clusterId, Long tenantId, CreateStandbyTenantParam param);

    TaskInstance switchoverObTenant(Long tenantId, SwitchoverObTenantParam param);

    TaskInstance modifyRestoreSource(Long tenantId, ModifyTenantLogRestoreSourceParam param);
}
