// Stand-in for the OB SDK (OceanBase can't run here): a unit of a tenant.
package com.veldevel.ocp.obsdk.operator.resource.model;

import lombok.Data;

@Data
public class ObUnit {
    private String svrIp;
    private String tenantName;
}
