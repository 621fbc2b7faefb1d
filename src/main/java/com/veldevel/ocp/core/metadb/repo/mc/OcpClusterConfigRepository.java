/*
 * JPA access to configuration rows, with specification queries for filtered lookups.
 */
package com.veldevel.ocp.core.metadb.repo.mc;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

public interface OcpClusterConfigRepository extends JpaRepository<OcpClusterConfigEntity, Long>,
        JpaSpecificationExecutor<OcpClusterConfigEntity> {
}
