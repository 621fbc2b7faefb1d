package com.veldevel.ocp.core.task.runtime;

import com.veldevel.ocp.core.task.common.ContextKey;
import com.veldevel.ocp.core.task.common.SplitMethod;
import com.veldevel.ocp.core.task.engine.constants.ObOperationTaskType;

import java.util.ArrayList;
import java.util.List;

public class TemplateBuilder {

    private String name;

    private final List<Node> nodes = new ArrayList<>();

    public TemplateBuilder name(String name) {
        this.name = name;
        return this;
    }

    public TemplateBuilder operationTaskName(ObOperationTaskType type) {
        return name(type.getTaskName());
    }

    public TemplateBuilder andThen(Node node) {
        nodes.add(node);
        return this;
    }

    public TemplateBuilder andThen(Subtask task) {
        return andThen(new Node(task));
    }

    public TemplateBuilder andThen(Subtask task, boolean condition) {
        return condition ? andThen(task) : this;
    }

    public TemplateBuilder andThen(Subtask task, ContextKey splitKey) {
        return andThen(task, splitKey, SplitMethod.PARALLEL);
    }

    public TemplateBuilder andThen(Subtask task, ContextKey splitKey, boolean condition) {
        return condition ? andThen(task, splitKey) : this;
    }

    public TemplateBuilder andThen(Subtask task, ContextKey splitKey, SplitMethod splitMethod) {
        return andThen(new Node(task, splitKey, splitMethod));
    }

    public Template build() {
        return new Template(name, new ArrayList<>(nodes));
    }
}
