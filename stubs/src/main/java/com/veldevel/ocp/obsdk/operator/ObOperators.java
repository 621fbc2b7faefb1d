// Stand-in for the OB SDK (OceanBase can't run here): factory of operators.
package com.veldevel.ocp.obsdk.operator;

import com.veldevel.ocp.obsdk.connector.ConnectProperties;
import com.veldevel.ocp.standin.StandinObConnector;
import com.veldevel.ocp.standin.StandinObOperator;

public class ObOperators {
    public static ObOperator newObOperator(ConnectProperties connectProperties) {
        return new StandinObOperator(StandinObConnector.connect(connectProperties));
    }
}
