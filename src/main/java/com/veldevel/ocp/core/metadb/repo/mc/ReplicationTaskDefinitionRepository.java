/*
 * JPA access to replication definitions, with two bulk JPQL updates that bypass loaded entities,
 * so entities already read in the same persistence context keep their old values.
 */
package com.veldevel.ocp.core.metadb.repo.mc;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.transaction.annotation.Transactional;

public interface ReplicationTaskDefinitionRepository extends JpaRepository<ReplicationTaskDefinitionEntity, Long> {

    /**
     * Changes only the row with the given id.
     */
    @Transactional
    @Modifying
    @Query("UPDATE ReplicationTaskDefinitionEntity d SET d.nextScheduleTime = ?2 WHERE d.id = ?1")
    void updateNextScheduleTime(Long id, Long nextScheduleTime);

    // A null next time makes every enabled definition due on the next round.
    @Transactional
    @Modifying
    @Query("UPDATE ReplicationTaskDefinitionEntity d SET d.enabled = ?1, d.nextScheduleTime = NULL")
    void updateAllEnabled(Boolean enabled);
}
