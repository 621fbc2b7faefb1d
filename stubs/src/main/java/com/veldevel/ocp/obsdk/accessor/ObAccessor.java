// Stand-in for the OB SDK (OceanBase can't run here): tenant-level access to an OB tenant.
package com.veldevel.ocp.obsdk.accessor;

public interface ObAccessor {
    StandbyAccessor standby();

    UserAccessor user();
}
