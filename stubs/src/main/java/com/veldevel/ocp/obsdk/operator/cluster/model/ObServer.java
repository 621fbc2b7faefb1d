// Stand-in for the OB SDK (OceanBase can't run here): an OB server.
package com.veldevel.ocp.obsdk.operator.cluster.model;

import lombok.Data;

@Data
public class ObServer {
    private String svrIp;
    private String status;
    private String zone;
}
