// Stand-in for the OB SDK (OceanBase can't run here): how a standby tenant receives logs.
package com.veldevel.ocp.obsdk.accessor.standby.model;

public enum LogTransportMode {
    NETWORK, LOG_BACKUP
}
