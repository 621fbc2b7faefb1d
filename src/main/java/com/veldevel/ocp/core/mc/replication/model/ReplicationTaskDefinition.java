/*
 * Model of one replication definition: table, interval, enabled flag and next run time.
 */
package com.veldevel.ocp.core.mc.replication.model;

import lombok.Data;

@Data
public class ReplicationTaskDefinition {
    private Long id;
    private String tableName;
    private Long interval;
    private Boolean enabled;
    private Long nextScheduleTime;
}
