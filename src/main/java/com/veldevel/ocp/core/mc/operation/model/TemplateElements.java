package com.veldevel.ocp.core.mc.operation.model;

import java.util.List;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class TemplateElements {
    private String name;
    private List<TemplateElement> elements;
}
