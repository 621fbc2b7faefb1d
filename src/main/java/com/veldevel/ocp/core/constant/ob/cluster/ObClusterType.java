/*
 * Role of an OB cluster: PRIMARY or STANDBY.
 */
package com.veldevel.ocp.core.constant.ob.cluster;

public enum ObClusterType {
    PRIMARY,
    STANDBY
}
