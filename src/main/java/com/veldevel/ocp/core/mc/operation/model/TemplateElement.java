/*
 * One template step, given by its task class name.
 */
package com.veldevel.ocp.core.mc.operation.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TemplateElement {
    private String taskClassName;
}
