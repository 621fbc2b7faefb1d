// Stand-in for the OB SDK (OceanBase can't run here): an access point of a tenant.
package com.veldevel.ocp.obsdk.accessor.standby.model;

import lombok.Data;

@Data
public class ObAccessPoint {
    private String ip;
    private Integer port;
}
