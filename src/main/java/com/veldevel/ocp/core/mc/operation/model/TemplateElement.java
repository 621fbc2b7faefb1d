package com.veldevel.ocp.core.mc.operation.model;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class TemplateElement {
    private String taskClassName;
}
