package com.veldevel.ocp.core.thread.model;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class TaskExecutorConfig {
    private String name;
    private int corePoolSize;
    private int maxPoolSize;
    private int queueCapacity;
}
