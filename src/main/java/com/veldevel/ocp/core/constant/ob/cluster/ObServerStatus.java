/*
 * Server states; RUNNING is the only value defined here.
 */
package com.veldevel.ocp.core.constant.ob.cluster;

public enum ObServerStatus {
    RUNNING
}
