/*
 * Declares checks on a standby tenant's recovery delay in seconds. There are two void validate
 * overloads: one is given the standby's McObTenant, the other a target primary and a
 * LogTransportMode. The rest are a query on the primary's log backup and the resolution of a
 * requested delay against the standby's record.
 */
package com.veldevel.ocp.ha.mc;

import com.veldevel.ocp.core.mc.operation.model.McObTenant;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObTenantEntity;
import com.veldevel.ocp.obsdk.accessor.standby.model.LogTransportMode;

public interface McStandbyRecoveryDelayHelper {

    void validate(ObTenantEntity standby, McObTenant mcStandby, Long recoveryDelaySeconds);

    void validate(ObTenantEntity standby, McObTenant targetPrimary, LogTransportMode targetMode,
            Long recoveryDelaySeconds);

    boolean isPrimaryLogBackupOn(McObTenant primary);

    Long resolveRecoveryDelaySeconds(ObTenantEntity standby, Long requestedRecoveryDelaySeconds);
}
