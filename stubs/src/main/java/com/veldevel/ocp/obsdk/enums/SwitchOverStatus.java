// Stand-in for the OB SDK (OceanBase can't run here): switchover status of a cluster.
package com.veldevel.ocp.obsdk.enums;

public enum SwitchOverStatus {
    TO_STANDBY,
    TO_PRIMARY,
    NOT_ALLOWED
}
