package com.veldevel.ocp.core.task.engine.model;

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

    private String status;

    private OffsetDateTime createTime;
}
