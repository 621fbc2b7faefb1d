/*
 * Three states carried in CheckPrimaryTenantResult about the standby read-only user and its stored
 * credential.
 */
package com.veldevel.ocp.obops.tenant.constants;

public enum StandbyROUserStatus {
    NO_STANDBYRO_USER,
    ABSENT_STANDBYRO_CREDENTIAL,
    EXISTS_STANDBYRO_CREDENTIAL
}
