package com.veldevel.ocp.core.task.engine.model;

import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.engine.constants.TaskStatus;
import com.veldevel.ocp.core.task.engine.constants.TaskType;

import java.time.OffsetDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TaskInstance {

    private Long id;

    private String name;

    private TaskType type;

    private TaskStatus status;

    private OffsetDateTime createTime;

    private Context context;
}
