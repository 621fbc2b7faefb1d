package com.veldevel.ocp.core.metadb.repo.mc;

import org.springframework.data.jpa.repository.JpaRepository;

public interface OcpClusterRepository extends JpaRepository<OcpClusterEntity, Long> {
}
