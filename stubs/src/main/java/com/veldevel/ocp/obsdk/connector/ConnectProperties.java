// Stand-in for the OB SDK (OceanBase can't run here): how to connect to an OB tenant.
package com.veldevel.ocp.obsdk.connector;

import com.veldevel.ocp.obsdk.enums.CompatibilityMode;

import lombok.Builder;
import lombok.Data;

import java.util.List;

@Data
@Builder
public class ConnectProperties {
    private String clusterName;
    private CompatibilityMode compatibilityMode;
    private ConnectionMode connectionMode;
    private List<ObServerAddr> obsAddrList;
    private String tenantName;
    private String username;
    private String password;
}
