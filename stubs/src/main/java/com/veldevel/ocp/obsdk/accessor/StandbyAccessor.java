// Stand-in for the OB SDK (OceanBase can't run here): standby operations seen from a tenant.
package com.veldevel.ocp.obsdk.accessor;

import com.veldevel.ocp.obsdk.accessor.standby.model.ChangeLogRestoreSourceInput;
import com.veldevel.ocp.obsdk.accessor.standby.model.ObAccessPoint;
import com.veldevel.ocp.obsdk.accessor.standby.model.ObLogStream;

import java.util.List;

public interface StandbyAccessor {
    List<ObAccessPoint> getTenantAccessPoint();

    List<ObLogStream> getTenantLogStream();

    List<ObLogStream> getTenantLogStreamHistory();

    void startLogTransport();

    void suspendLogTransport();

    void verifySwitchoverToStandby();

    void switchoverToStandby();

    void switchoverToPrimary();

    void changeLogRestoreSource(ChangeLogRestoreSourceInput input);

    void resetLogRestoreSource();
}
