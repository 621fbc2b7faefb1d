/*
 * Parameters for moving one definition's next schedule time.
 */
package com.veldevel.ocp.core.mc.replication.model;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class UpdateReplicationTaskDefinitionParam {
    private Long id;
    private Long nextScheduleTime;
}
