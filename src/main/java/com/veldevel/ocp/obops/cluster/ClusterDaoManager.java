/*
 * Loads OB cluster records with JdbcTemplate and BeanPropertyRowMapper. The private query helper
 * selects ob_cluster rows for a WHERE fragment and then fills each row with its servers, zones and
 * tenants through extra queries. single turns an empty result into a not-found error. The update
 * methods each write columns of ob_cluster, and a version change also rewrites ob_server.
 */
package com.veldevel.ocp.obops.cluster;

import com.veldevel.ocp.core.constant.ob.cluster.ObClusterStatus;
import com.veldevel.ocp.core.constant.ob.cluster.ObClusterType;
import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObClusterEntity;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObClusterOverview;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObServerEntity;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObTenantEntity;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObZoneEntity;
import com.veldevel.ocp.core.util.ExceptionUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * The OB clusters this OCP cluster manages, read from its own metadb (ob_cluster, with ob_server and ob_tenant).
 */
@Service
public class ClusterDaoManager {

    /**
     * Filled by Spring only when the bean is built through the no-arg constructor; the other
     * constructor sets it directly.
     */
    @Autowired
    private JdbcTemplate jdbcTemplate;

    public ClusterDaoManager() {
    }

    // the OB clusters of another OCP cluster's metadb
    public ClusterDaoManager(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    public List<ObClusterEntity> allCluster() {
        // Passes an empty WHERE fragment, so every ob_cluster row is selected and each gets its
        // servers, zones and tenants loaded.
        return query("");
    }

    public List<ObClusterOverview> allClusterOverviews() {
        // Unlike allCluster, this maps rows straight to ObClusterOverview and runs no per-cluster
        // queries for servers, zones or tenants.
        return jdbcTemplate.query("SELECT * FROM ob_cluster", new BeanPropertyRowMapper<>(ObClusterOverview.class));
    }

    public List<ObClusterEntity> listClusters(String clusterName) {
        // Names are not assumed unique; every row with that name is returned, each fully loaded.
        return query(" WHERE name = ?", clusterName);
    }

    public List<ObServerEntity> getServers(Long clusterId) {
        return jdbcTemplate.query("SELECT * FROM ob_server WHERE cluster_id = ? ORDER BY id",
                new BeanPropertyRowMapper<>(ObServerEntity.class), clusterId);
    }

    public List<ObZoneEntity> getZones(Long clusterId) {
        return jdbcTemplate.query("SELECT * FROM ob_zone WHERE cluster_id = ? ORDER BY id",
                new BeanPropertyRowMapper<>(ObZoneEntity.class), clusterId);
    }

    public ObClusterEntity getPrimaryCluster(String clusterName) {
        // The type is matched as the enum's name() string. With several matches the first row
        // returned wins, since the query has no ORDER BY; with none the result is null.
        return query(" WHERE name = ? AND type = ?", clusterName, ObClusterType.PRIMARY.name()).stream().findFirst()
                .orElse(null);
    }

    public ObClusterEntity nullSafeGetCluster(Long clusterId) {
        // Throws through ExceptionUtils.notFound when no row has that id, whereas getCluster below
        // returns Optional.empty() for the same case.
        return single(query(" WHERE id = ?", clusterId), clusterId);
    }

    public Optional<ObClusterEntity> getCluster(Long clusterId) {
        return query(" WHERE id = ?", clusterId).stream().findFirst();
    }

    public ObClusterEntity nullSafeGetByNameAndObClusterId(String name, Long obClusterId) {
        // Both the name and ob_cluster_id must match; the not-found error lists both values as its
        // key.
        return single(query(" WHERE name = ? AND ob_cluster_id = ?", name, obClusterId), name, obClusterId);
    }

    public void updateCluster(Long clusterId, ObClusterStatus status) {
        // Stores the enum's name(); a null status throws NullPointerException before any SQL runs.
        jdbcTemplate.update("UPDATE ob_cluster SET status = ? WHERE id = ?", status.name(), clusterId);
    }

    public void updateClusterType(Long clusterId, ObClusterType type) {
        jdbcTemplate.update("UPDATE ob_cluster SET type = ? WHERE id = ?", type.name(), clusterId);
    }

    // the cluster and its servers run that version
    public void updateClusterVersion(Long clusterId, String obVersion) {
        // ob_cluster keeps the version in column ob_version and ob_server in column version; both
        // receive the same string in two separate statements.
        jdbcTemplate.update("UPDATE ob_cluster SET ob_version = ? WHERE id = ?", obVersion, clusterId);
        jdbcTemplate.update("UPDATE ob_server SET version = ? WHERE cluster_id = ?", obVersion, clusterId);
    }

    public void updateClusterName(Long clusterId, String name) {
        jdbcTemplate.update("UPDATE ob_cluster SET name = ? WHERE id = ?", name, clusterId);
    }

    // each cluster with its servers, zones and tenants (which point back to it)
    private List<ObClusterEntity> query(String where, Object... args) {
        // The fragment is appended as-is, so each caller supplies a leading space and ?
        // placeholders that match args in order.
        List<ObClusterEntity> clusters = jdbcTemplate.query("SELECT * FROM ob_cluster" + where,
                new BeanPropertyRowMapper<>(ObClusterEntity.class), args);
        // Each cluster costs three more queries, so N clusters take 1 + 3N round trips; for
        // example, 4 clusters take 13.
        for (ObClusterEntity cluster : clusters) {
            cluster.setServers(getServers(cluster.getId()));
            cluster.setZones(getZones(cluster.getId()));
            cluster.setTenants(jdbcTemplate.query("SELECT * FROM ob_tenant WHERE cluster_id = ? ORDER BY id",
                    new BeanPropertyRowMapper<>(ObTenantEntity.class), cluster.getId()));
            // Back-links each tenant to its cluster, so a tenant taken from this list can reach
            // the cluster it belongs to.
            cluster.getTenants().forEach(tenant -> tenant.setObCluster(cluster));
        }
        return clusters;
    }

    private ObClusterEntity single(List<ObClusterEntity> clusters, Object... key) {
        // notFound receives the non-empty condition plus the lookup key, given as the id or as the
        // name and id pair.
        ExceptionUtils.notFound(!clusters.isEmpty(), ErrorCodes.COMMON_NOT_FOUND, ObClusterEntity.class,
                Arrays.asList(key));
        // Only the first row is returned even when several rows match.
        return clusters.get(0);
    }
}
