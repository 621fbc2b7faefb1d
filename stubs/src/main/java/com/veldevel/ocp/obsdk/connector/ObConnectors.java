// Stand-in for the OB SDK (OceanBase can't run here): factory of connectors.
package com.veldevel.ocp.obsdk.connector;

public class ObConnectors {
    public static ObConnector getObConnector(ConnectProperties connectProperties) {
        throw new UnsupportedOperationException("OB stand-in");
    }
}
