/*
 * JPA access to run records; existsByStatus is derived by Spring Data from its name.
 */
package com.veldevel.ocp.core.metadb.repo.mc;

import com.veldevel.ocp.core.mc.replication.model.ReplicationTaskStatus;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ReplicationTaskInstanceRepository extends JpaRepository<ReplicationTaskInstanceEntity, Long> {

    boolean existsByStatus(ReplicationTaskStatus status);
}
