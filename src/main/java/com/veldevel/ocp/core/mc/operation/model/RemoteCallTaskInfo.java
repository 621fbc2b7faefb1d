package com.veldevel.ocp.core.mc.operation.model;

import com.veldevel.ocp.core.task.common.Context;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class RemoteCallTaskInfo {
    private BuildTemplateMode mode;
    private TemplateElements templateElements;
    private Context taskContext;
}
