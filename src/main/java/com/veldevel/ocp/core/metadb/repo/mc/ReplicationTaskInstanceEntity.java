/*
 * Row of mc_replication_task_instance: one run of a definition, its status stored by name, and its
 * start and end times.
 */
package com.veldevel.ocp.core.metadb.repo.mc;

import com.veldevel.ocp.core.mc.replication.model.ReplicationTaskStatus;

import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.time.LocalDateTime;

import lombok.Data;

@Data
@Entity
@Table(name = "mc_replication_task_instance")
public class ReplicationTaskInstanceEntity {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    /**
     * Holds the definition's id as a plain value, with no mapped relation.
     */
    private Long definitionId;
    @Enumerated(EnumType.STRING)
    private ReplicationTaskStatus status;
    private LocalDateTime startTime;
    /**
     * Stays null until the run is finished.
     */
    private LocalDateTime endTime;
}
