package com.veldevel.ocp.core.task.engine.manager;

import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.engine.constants.TaskType;
import com.veldevel.ocp.core.task.engine.model.TaskInstance;
import com.veldevel.ocp.core.task.runtime.Template;

import org.springframework.stereotype.Component;

@Component
public class TaskInstanceManager {

    public TaskInstance submitTask(TaskType type, Template template, Context context) {
        throw new UnsupportedOperationException("Task engine");
    }

    public TaskInstance submitManualTask(Template template, Context context) {
        throw new UnsupportedOperationException("Task engine");
    }
}
