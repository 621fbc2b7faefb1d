package com.veldevel.ocp.core.task.runtime;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class Template {

    private String name;

    private List<Node> nodes;
}
