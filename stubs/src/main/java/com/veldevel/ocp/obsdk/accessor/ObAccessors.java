// Stand-in for the OB SDK (OceanBase can't run here): factory of tenant accessors.
package com.veldevel.ocp.obsdk.accessor;

import com.veldevel.ocp.obsdk.connector.ConnectProperties;

public class ObAccessors {
    public static ObAccessor newObAccessor(ConnectProperties connectProperties) {
        throw new UnsupportedOperationException("OB stand-in");
    }
}
