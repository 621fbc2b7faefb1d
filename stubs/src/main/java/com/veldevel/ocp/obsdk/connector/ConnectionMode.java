// Stand-in for the OB SDK (OceanBase can't run here): direct or proxied connection.
package com.veldevel.ocp.obsdk.connector;

public enum ConnectionMode {
    DIRECT
}
