/*
 * Search filters for OB credentials: cluster name, tenant name and user name, built with ob(...).
 */
package com.veldevel.ocp.service.credential.param;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor(staticName = "ob")
public class SearchCredentialParam {
    private String obClusterName;
    private String tenantName;
    private String username;
}
