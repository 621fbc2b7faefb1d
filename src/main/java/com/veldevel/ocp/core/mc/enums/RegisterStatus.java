/*
 * Local register state; setting REGISTERED starts the cluster's replication tasks.
 */
package com.veldevel.ocp.core.mc.enums;

public enum RegisterStatus {

    REGISTERED,
    UNREGISTERED
}
