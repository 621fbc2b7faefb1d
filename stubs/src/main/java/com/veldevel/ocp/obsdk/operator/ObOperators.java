// Stand-in for the OB SDK (OceanBase can't run here): factory of operators.
package com.veldevel.ocp.obsdk.operator;

import com.veldevel.ocp.obsdk.connector.ConnectProperties;

public class ObOperators {
    public static ObOperator newObOperator(ConnectProperties connectProperties) {
        throw new UnsupportedOperationException("OB stand-in");
    }
}
