/*
 * Tenant modes with their super user; MYSQL's is "root".
 */
package com.veldevel.ocp.core.constant.ob.tenant;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum TenantMode {
    MYSQL("root");

    private final String superUser;
}
