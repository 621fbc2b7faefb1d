// Stand-in for the OB SDK (OceanBase can't run here): factory of connectors.
package com.veldevel.ocp.obsdk.connector;

import com.veldevel.ocp.standin.StandinObConnector;

public class ObConnectors {
    public static ObConnector getObConnector(ConnectProperties connectProperties) {
        return StandinObConnector.connect(connectProperties);
    }
}
