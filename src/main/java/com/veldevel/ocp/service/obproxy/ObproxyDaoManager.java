/*
 * Runs the shared cluster query of ObProxyClusterOperationManagerImpl on this OCP cluster's
 * JdbcTemplate and maps each row to an entity by bean property names.
 */
package com.veldevel.ocp.service.obproxy;

import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.core.mc.operation.ObProxyClusterOperationManagerImpl;
import com.veldevel.ocp.core.metadb.repo.obproxy.entity.ObproxyClusterEntity;
import com.veldevel.ocp.core.util.ExceptionUtils;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * The OBProxy clusters this OCP cluster manages, read from its own metadb; a cluster without any row in
 * obproxy_server is empty.
 */
@Service
public class ObproxyDaoManager {
    /**
     * The id filter is appended straight to this query, so the query has to end where a WHERE
     * clause can follow.
     */
    private static final String SELECT = ObProxyClusterOperationManagerImpl.SELECT;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    public List<ObproxyClusterEntity> listAllObProxyClusters() {
        return jdbcTemplate.query(SELECT, new BeanPropertyRowMapper<>(ObproxyClusterEntity.class));
    }

    public ObproxyClusterEntity nullSafeGetCluster(Long obproxyClusterId) {
        List<ObproxyClusterEntity> clusters = jdbcTemplate.query(SELECT + " WHERE c.id = ?",
                new BeanPropertyRowMapper<>(ObproxyClusterEntity.class), obproxyClusterId);
        // No matching row raises the not-found error with the entity class and id; if several rows
        // match, the first is returned.
        ExceptionUtils.notFound(!clusters.isEmpty(), ErrorCodes.COMMON_NOT_FOUND, ObproxyClusterEntity.class,
                obproxyClusterId);
        return clusters.get(0);
    }
}
