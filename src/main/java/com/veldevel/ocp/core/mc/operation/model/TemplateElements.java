/*
 * A named, ordered list of template steps carried in a remote call.
 */
package com.veldevel.ocp.core.mc.operation.model;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TemplateElements {
    private String name;
    private List<TemplateElement> elements;
}
