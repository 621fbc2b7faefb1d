/*
 * Obproxy work modes; RS_LIST is the only one defined.
 */
package com.veldevel.ocp.core.constant.obproxy;

public enum ObproxyWorkMode {
    RS_LIST
}
