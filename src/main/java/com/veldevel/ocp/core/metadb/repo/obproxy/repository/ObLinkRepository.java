package com.veldevel.ocp.core.metadb.repo.obproxy.repository;

import com.veldevel.ocp.core.metadb.repo.obproxy.entity.ObLinkEntity;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.transaction.annotation.Transactional;

public interface ObLinkRepository extends JpaRepository<ObLinkEntity, Long> {

    List<ObLinkEntity> findByObproxyClusterId(Long obproxyClusterId);

    @Transactional
    @Modifying
    @Query("delete from ObLinkEntity e where e.obproxyClusterId = ?1 and e.obClusterName = ?2")
    void deleteByObproxyClusterAndObClusterName(Long obproxyClusterId, String obClusterName);
}
