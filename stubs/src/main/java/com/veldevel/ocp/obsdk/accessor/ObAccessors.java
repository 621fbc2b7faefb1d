// Stand-in for the OB SDK (OceanBase can't run here): factory of tenant accessors.
package com.veldevel.ocp.obsdk.accessor;

import com.veldevel.ocp.obsdk.connector.ConnectProperties;
import com.veldevel.ocp.standin.StandinObAccessor;
import com.veldevel.ocp.standin.StandinObConnector;

public class ObAccessors {
    public static ObAccessor newObAccessor(ConnectProperties connectProperties) {
        return new StandinObAccessor(StandinObConnector.connect(connectProperties));
    }
}
