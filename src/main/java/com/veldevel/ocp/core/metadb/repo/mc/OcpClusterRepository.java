/*
 * JPA access to OCP cluster rows plus a conditional status update that joins or starts a
 * transaction and raises no error when no row matches.
 */
package com.veldevel.ocp.core.metadb.repo.mc;

import com.veldevel.ocp.core.mc.enums.OcpClusterStatus;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.transaction.annotation.Transactional;

public interface OcpClusterRepository extends JpaRepository<OcpClusterEntity, Long> {

    // only while the record still has the status it was seen with
    @Transactional
    @Modifying
    @Query("UPDATE OcpClusterEntity c SET c.status = ?3 WHERE c.id = ?1 AND c.status = ?2")
    void updateStatus(Long id, OcpClusterStatus from, OcpClusterStatus to);
}
