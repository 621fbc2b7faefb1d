/*
 * Obproxy server states; RUNNING is the only one defined.
 */
package com.veldevel.ocp.core.constant.obproxy;

public enum ObproxyServerStatus {
    RUNNING
}
