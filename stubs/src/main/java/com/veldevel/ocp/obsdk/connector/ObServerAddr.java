// Stand-in for the OB SDK (OceanBase can't run here): SQL address of an OB server.
package com.veldevel.ocp.obsdk.connector;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ObServerAddr {
    private String address;
    private Integer port;
}
