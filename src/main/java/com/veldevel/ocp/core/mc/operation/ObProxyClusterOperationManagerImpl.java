/*
 * Implements the OBProxy operations with SQL over the JdbcTemplate given at construction. Every
 * cluster read shares SELECT, which adds two computed columns per cluster that
 * BeanPropertyRowMapper fills as well. Locking is a compare-and-set on the status column: the
 * update lands only when the current status is the expected one. Server listing loads the cluster
 * first, so an unknown id fails before servers are read, and each server then gets that cluster
 * object attached.
 */
package com.veldevel.ocp.core.mc.operation;

import com.veldevel.ocp.core.constant.obproxy.ObproxyClusterLockStatus;
import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.core.metadb.repo.obproxy.entity.ObproxyClusterEntity;
import com.veldevel.ocp.core.metadb.repo.obproxy.entity.ObproxyServerEntity;
import com.veldevel.ocp.core.util.ExceptionUtils;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The OBProxy clusters one OCP cluster manages (its own metadb or another's), their servers, links and proxyro
 * record.
 */
@RequiredArgsConstructor
public class ObProxyClusterOperationManagerImpl implements ObProxyClusterOperationManager {
    // a cluster without any server is empty
    public static final String SELECT = "SELECT c.*, NOT EXISTS (SELECT 1 FROM obproxy_server s"
            + " WHERE s.obproxy_cluster_id = c.id) AS empty_cluster, (SELECT GROUP_CONCAT(DISTINCT s.status"
            + " ORDER BY s.status) FROM obproxy_server s WHERE s.obproxy_cluster_id = c.id) AS server_status"
            + " FROM obproxy_cluster c";

    private final JdbcTemplate jdbcTemplate;

    // links are kept by OB cluster name
    @Override
    public List<ObproxyClusterEntity> listRelatedObProxyCluster(String obClusterName, Long obClusterId) {
        // Selects the clusters whose id appears in an ob_link row for that OB cluster name,
        // ordered by id. server_status holds the distinct server statuses sorted and joined by
        // GROUP_CONCAT's default comma, so statuses B, A, B give "A,B".
        return jdbcTemplate.query(SELECT + " WHERE c.id IN (SELECT obproxy_cluster_id FROM ob_link"
                + " WHERE ob_cluster_name = ?) ORDER BY c.id", new BeanPropertyRowMapper<>(ObproxyClusterEntity.class),
                obClusterName);
    }

    @Override
    public ObproxyClusterEntity getObProxyClusterByObProxyClusterId(Long obproxyClusterId) {
        List<ObproxyClusterEntity> clusters = jdbcTemplate.query(SELECT + " WHERE c.id = ?",
                new BeanPropertyRowMapper<>(ObproxyClusterEntity.class), obproxyClusterId);
        // When no row matches, ExceptionUtils.notFound is called with COMMON_NOT_FOUND and the id,
        // before get(0) could fail on an empty list.
        ExceptionUtils.notFound(!clusters.isEmpty(), ErrorCodes.COMMON_NOT_FOUND, ObproxyClusterEntity.class,
                obproxyClusterId);
        return clusters.get(0);
    }

    @Override
    public void lockObProxyCluster(Long obproxyClusterId) {
        // Locking is the UNLOCK to LOCK transition, so a cluster already in LOCK fails the status
        // check instead of being locked twice.
        updateObProxyClusterStatus(obproxyClusterId, ObproxyClusterLockStatus.UNLOCK, ObproxyClusterLockStatus.LOCK);
    }

    @Override
    public void updateObProxyClusterStatus(Long obproxyClusterId, ObproxyClusterLockStatus former,
            ObproxyClusterLockStatus target) {
        // Zero updated rows means either the id is unknown or the status differs from former, and
        // both give OBPROXY_CLUSTER_STATUS_NOT_VALID. For example, unlocking with former UNLOCK on
        // a locked cluster changes nothing and fails.
        int updated = jdbcTemplate.update("UPDATE obproxy_cluster SET status = ? WHERE id = ? AND status = ?",
                target.name(), obproxyClusterId, former.name());
        ExceptionUtils.require(updated == 1, ErrorCodes.OBPROXY_CLUSTER_STATUS_NOT_VALID, obproxyClusterId, former);
    }

    @Override
    public List<ObproxyServerEntity> listObProxyServers(Long obproxyClusterId) {
        ObproxyClusterEntity cluster = getObProxyClusterByObProxyClusterId(obproxyClusterId);
        // Only ip and sql_port are selected, so the other server properties stay unset apart from
        // the cluster attached below.
        List<ObproxyServerEntity> servers = jdbcTemplate.query("SELECT ip, sql_port FROM obproxy_server"
                + " WHERE obproxy_cluster_id = ? ORDER BY id", new BeanPropertyRowMapper<>(ObproxyServerEntity.class),
                obproxyClusterId);
        servers.forEach(server -> server.setCluster(cluster));
        return servers;
    }

    @Override
    public void saveObproxySysUser(Long obproxyClusterId, String username, String password) {
        // Stores the username and password as given; REPLACE INTO overwrites any existing row that
        // clashes with the new one on a unique key.
        jdbcTemplate.update("REPLACE INTO obproxy_sys_user (obproxy_cluster_id, username, password) VALUES (?, ?, ?)",
                obproxyClusterId, username, password);
    }
}
