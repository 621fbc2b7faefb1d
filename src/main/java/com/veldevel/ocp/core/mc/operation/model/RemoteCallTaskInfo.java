/*
 * Describes the task a remote call runs: how its template is built, the template's elements, and
 * the task context.
 */
package com.veldevel.ocp.core.mc.operation.model;

import com.veldevel.ocp.core.task.common.Context;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class RemoteCallTaskInfo {
    private BuildTemplateMode mode;
    private TemplateElements templateElements;
    private Context taskContext;
}
