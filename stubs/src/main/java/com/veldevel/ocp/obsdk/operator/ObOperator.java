// Stand-in for the OB SDK (OceanBase can't run here): sys-tenant operations on an OB cluster.
package com.veldevel.ocp.obsdk.operator;

public interface ObOperator {
    ClusterOperator cluster();

    TenantOperator tenant();

    ResourceOperator resource();
}
