package com.veldevel.ocp.core.metadb.repo.ob.repository;

import com.veldevel.ocp.core.metadb.repo.ob.entity.ObLicenseInfoEntity;

import java.util.Collection;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ObLicenseRepository extends JpaRepository<ObLicenseInfoEntity, Long> {

    List<ObLicenseInfoEntity> findAllByClusterIdIn(Collection<Long> clusterIds);
}
