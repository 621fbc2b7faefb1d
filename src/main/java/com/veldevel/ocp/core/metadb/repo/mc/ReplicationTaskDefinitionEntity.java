/*
 * Row of mc_replication_task_definition: which table to copy, how often, whether enabled, and when
 * next.
 */
package com.veldevel.ocp.core.metadb.repo.mc;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.Data;

@Data
@Entity
@Table(name = "mc_replication_task_definition")
public class ReplicationTaskDefinitionEntity {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String tableName;
    private Long intervalSeconds;
    private Boolean enabled;
    /**
     * Null means due on the next round, as set when tasks are started or stopped.
     */
    private Long nextScheduleTime;
}
