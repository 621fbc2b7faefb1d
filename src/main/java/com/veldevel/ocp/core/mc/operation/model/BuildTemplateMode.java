/*
 * Ways to build a task template; only element-list mode exists.
 */
package com.veldevel.ocp.core.mc.operation.model;

public enum BuildTemplateMode {
    MODE_TEMPLATE_ELEMENTS
}
