/*
 * Kinds of host service; OB_CLUSTER is the only one defined.
 */
package com.veldevel.ocp.core.constant.compute;

public enum HostServiceType {
    OB_CLUSTER
}
