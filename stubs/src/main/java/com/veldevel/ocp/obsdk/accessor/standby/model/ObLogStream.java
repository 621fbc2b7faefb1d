// Stand-in for the OB SDK (OceanBase can't run here): a log stream of a tenant.
package com.veldevel.ocp.obsdk.accessor.standby.model;

import lombok.Data;

@Data
public class ObLogStream {
    private Long lsId;
}
