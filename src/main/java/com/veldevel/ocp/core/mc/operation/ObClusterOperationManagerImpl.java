/*
 * Implements the cluster operations mostly by delegating to a ClusterDaoManager built over the
 * same JdbcTemplate; only the meta cluster name lookup runs its own SQL. Updates first resolve the
 * row id from the cluster name and OB cluster id, then write by that id, so each update costs one
 * lookup followed by one write.
 */
package com.veldevel.ocp.core.mc.operation;

import com.veldevel.ocp.core.constant.ob.cluster.ObClusterStatus;
import com.veldevel.ocp.core.constant.ob.cluster.ObClusterType;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObClusterEntity;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObZoneEntity;
import com.veldevel.ocp.obops.cluster.ClusterDaoManager;

import java.util.List;
import java.util.Optional;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The OB clusters kept in one OCP cluster's metadb (the local one, or another cluster's).
 */
public class ObClusterOperationManagerImpl implements ObClusterOperationManager {
    private final ClusterDaoManager clusterDaoManager;
    private final JdbcTemplate jdbcTemplate;

    public ObClusterOperationManagerImpl(JdbcTemplate jdbcTemplate) {
        // Both fields work over the same JdbcTemplate, so delegated calls and direct SQL reach the
        // same metadb.
        this.clusterDaoManager = new ClusterDaoManager(jdbcTemplate);
        this.jdbcTemplate = jdbcTemplate;
    }

    @Override
    public Optional<ObClusterEntity> getObClusterEntity(Long clusterId) {
        return clusterDaoManager.getCluster(clusterId);
    }

    @Override
    public List<ObZoneEntity> listObZoneEntity(Long clusterId) {
        return clusterDaoManager.getZones(clusterId);
    }

    @Override
    public ObClusterStatus getObClusterStatus(String clusterName, Long obClusterId) {
        return clusterDaoManager.nullSafeGetByNameAndObClusterId(clusterName, obClusterId).getStatus();
    }

    // the OB cluster holding the OCP cluster's metadb, when its config names one
    @Override
    public String getMetaClusterName() {
        // Uses queryForList with first-or-null so that a missing config row gives null, where
        // queryForObject would throw on an empty result.
        return jdbcTemplate.queryForList("SELECT current_value FROM ocp_cluster_config"
                + " WHERE name = 'ocp.meta.cluster.name'", String.class).stream().findFirst().orElse(null);
    }

    @Override
    public void updateObClusterStatus(String clusterName, Long obClusterId, ObClusterStatus status) {
        clusterDaoManager.updateCluster(id(clusterName, obClusterId), status);
    }

    @Override
    public void updateObClusterType(String clusterName, Long obClusterId, ObClusterType type) {
        clusterDaoManager.updateClusterType(id(clusterName, obClusterId), type);
    }

    /**
     * Maps the pair of cluster name and OB cluster id, which callers know, to the metadb row id
     * that the update methods of ClusterDaoManager take.
     */
    private Long id(String clusterName, Long obClusterId) {
        return clusterDaoManager.nullSafeGetByNameAndObClusterId(clusterName, obClusterId).getId();
    }
}
