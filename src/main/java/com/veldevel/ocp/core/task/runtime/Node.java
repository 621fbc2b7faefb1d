package com.veldevel.ocp.core.task.runtime;

import com.veldevel.ocp.core.task.common.ContextKey;
import com.veldevel.ocp.core.task.common.SplitMethod;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * One step of a template. With a split key the subtask runs once per element of the list under
 * that key.
 */
@Data
@AllArgsConstructor
public class Node {

    private Subtask subtask;

    private ContextKey splitKey;

    private SplitMethod splitMethod;

    public Node(Subtask subtask) {
        this.subtask = subtask;
    }
}
