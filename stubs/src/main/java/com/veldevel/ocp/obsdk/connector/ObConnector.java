// Stand-in for the OB SDK (OceanBase can't run here): an open connection to an OB cluster.
package com.veldevel.ocp.obsdk.connector;

public interface ObConnector {
}
