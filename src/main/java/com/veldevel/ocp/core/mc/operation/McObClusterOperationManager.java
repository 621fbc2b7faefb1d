/*
 * Plain SQL over the mc_ob_cluster table of one OCP cluster's metadb, through the shared pool, so
 * it joins a runInLeaderTransaction on that metadb. Rows are found by OB cluster name, OB cluster
 * id, owning OCP cluster or type, and are written whole with REPLACE. locker_id serves as a lock.
 * A positive value names the OCP cluster holding the OB cluster, while NULL, zero or below means
 * free. lockOneObCluster and unlockOneObCluster take and release the lock with conditional
 * updates.
 */
package com.veldevel.ocp.core.mc.operation;

import com.veldevel.ocp.core.constant.ob.cluster.ObClusterType;
import com.veldevel.ocp.core.exception.UnexpectedException;
import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.core.mc.connection.OcpMetadbConnectProperties;
import com.veldevel.ocp.core.mc.connection.OcpMetadbConnectTemplate;
import com.veldevel.ocp.core.mc.operation.model.McObCluster;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.RowMapper;

/**
 * The mc_ob_cluster rows of one OCP cluster's metadb: the OB clusters of every OCP cluster of the group.
 */
@RequiredArgsConstructor
public class McObClusterOperationManager {
    /**
     * Maps snake_case columns such as ob_cluster_name onto the matching McObCluster properties by
     * name.
     */
    private static final RowMapper<McObCluster> MAPPER = new BeanPropertyRowMapper<>(McObCluster.class);
    private static final String SELECT = "SELECT * FROM mc_ob_cluster";

    private final OcpMetadbConnectTemplate template;

    public McObClusterOperationManager(OcpMetadbConnectProperties properties) {
        this(new OcpMetadbConnectTemplate(properties));
    }

    public List<McObCluster> listAllObClusters() {
        return template.query(SELECT, MAPPER);
    }

    public List<McObCluster> listObClusters(String obClusterName, ObClusterType type) {
        // The type column is compared with the enum's name.
        return template.query(SELECT + " WHERE ob_cluster_name = ? AND type = ?", MAPPER, obClusterName, type.name());
    }

    public List<McObCluster> findLockedMcObCluster() {
        // Every row whose locker_id is positive, meaning some OCP cluster holds it.
        return template.query(SELECT + " WHERE locker_id > 0", MAPPER);
    }

    public List<McObCluster> findLockedMcObClusterByOcpClusterId(Long ocpClusterId) {
        return template.query(SELECT + " WHERE locker_id > 0 AND ocp_cluster_id = ?", MAPPER, ocpClusterId);
    }

    public List<McObCluster> findMcObClusterByOcpClusterId(Long ocpClusterId) {
        return template.query(SELECT + " WHERE ocp_cluster_id = ?", MAPPER, ocpClusterId);
    }

    public List<McObCluster> getAllMcObClustersByName(String obClusterName) {
        return template.query(SELECT + " WHERE ob_cluster_name = ?", MAPPER, obClusterName);
    }

    public McObCluster getMcObClusterByNameAndObClusterId(String obClusterName, Long obClusterId) {
        return template.query(SELECT + " WHERE ob_cluster_name = ? AND ob_cluster_id = ?", MAPPER, obClusterName,
                obClusterId).stream().findFirst().orElse(null);
    }

    public McObCluster getPrimaryMcObClusterByName(String obClusterName) {
        // Returns the first PRIMARY row for the name, or null.
        return listObClusters(obClusterName, ObClusterType.PRIMARY).stream().findFirst().orElse(null);
    }

    public void saveMcObCluster(McObCluster c) {
        // On a key clash REPLACE removes the old row and inserts the new one, so every column,
        // locker_id included, takes the model's value.
        template.update("REPLACE INTO mc_ob_cluster (ob_cluster_name, ob_cluster_id, ocp_cluster_id, ocp_ob_cluster_id,"
                + " type, ob_version, rootserver_json, locker_id) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                c.getObClusterName(), c.getObClusterId(), c.getOcpClusterId(), c.getOcpObClusterId(),
                McObTenantOperationManager.name(c.getType()), c.getObVersion(), c.getRootserverJson(),
                c.getLockerId());
    }

    public void deleteAllMcObCluster() {
        // Deletes every row, for all OCP clusters.
        template.update("DELETE FROM mc_ob_cluster");
    }

    public void deleteByClusterNameAndObClusterId(String obClusterName, Long obClusterId) {
        template.update("DELETE FROM mc_ob_cluster WHERE ob_cluster_name = ? AND ob_cluster_id = ?", obClusterName,
                obClusterId);
    }

    public void deleteMcObClusterByOcpClusterId(Long ocpClusterId) {
        template.update("DELETE FROM mc_ob_cluster WHERE ocp_cluster_id = ?", ocpClusterId);
    }

    // takes the lock for this OCP cluster unless another one holds it
    public void lockOneObCluster(McObCluster mcObCluster, Long ocpClusterId) {
        // The update matches only a row that is free (locker_id NULL or not positive) or already
        // held by ocpClusterId, so it never takes over another cluster's lock.
        int locked = template.update("UPDATE mc_ob_cluster SET locker_id = ? WHERE ob_cluster_name = ?"
                + " AND ob_cluster_id = ? AND (locker_id IS NULL OR locker_id <= 0 OR locker_id = ?)", ocpClusterId,
                mcObCluster.getObClusterName(), mcObCluster.getObClusterId(), ocpClusterId);
        // When no row was updated, the row is read again so the error can report its current
        // locker_id, or null when no such row exists.
        if (locked == 0) {
            McObCluster row = getMcObClusterByNameAndObClusterId(mcObCluster.getObClusterName(),
                    mcObCluster.getObClusterId());
            throw new UnexpectedException(ErrorCodes.MC_OCP_CLUSTER_OB_CLUSTER_BE_LOCKED,
                    mcObCluster.getObClusterName(), mcObCluster.getObClusterId(), row == null ? null : row.getLockerId());
        }
    }

    public void unlockOneObCluster(McObCluster mcObCluster, Long ocpClusterId) {
        // Clears the lock only when ocpClusterId holds it; otherwise nothing changes and no error
        // is raised.
        template.update("UPDATE mc_ob_cluster SET locker_id = NULL WHERE ob_cluster_name = ? AND ob_cluster_id = ?"
                + " AND locker_id = ?", mcObCluster.getObClusterName(), mcObCluster.getObClusterId(), ocpClusterId);
    }
}
