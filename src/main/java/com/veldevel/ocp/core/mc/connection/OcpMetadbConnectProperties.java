/*
 * Login settings of one metadb. Equality over all three fields makes this class the pool key in
 * OcpClusterManager.
 */
package com.veldevel.ocp.core.mc.connection;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class OcpMetadbConnectProperties {
    private String url;
    private String username;
    private String password;
}
