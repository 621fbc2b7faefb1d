/*
 * Reads and writes one OCP cluster's metadb with plain SQL through an OcpMetadbConnectTemplate, so
 * it can act on another cluster's metadb as well as the local one. Statements run over
 * OcpClusterManager's shared pool, so calls made inside runInLeaderTransaction on the same metadb
 * commit or roll back together. Role and status are stored as enum names. The cluster's id and
 * role are read from that metadb's ocp_cluster_config table.
 */
package com.veldevel.ocp.core.mc.management;

import com.veldevel.ocp.core.mc.connection.OcpMetadbConnectProperties;
import com.veldevel.ocp.core.mc.connection.OcpMetadbConnectTemplate;
import com.veldevel.ocp.core.mc.enums.OcpClusterRole;
import com.veldevel.ocp.core.mc.enums.OcpClusterStatus;
import com.veldevel.ocp.core.mc.enums.RegisterStatus;
import com.veldevel.ocp.core.mc.management.model.OcpCluster;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.RowMapper;

/**
 * The OCP cluster records and identity held in one OCP cluster's metadb.
 */
@RequiredArgsConstructor
public class OcpClusterOperationManager {
    /**
     * Role and status are parsed with valueOf, which needs the exact upper-case names that the
     * save and update methods write; any other text throws.
     */
    private static final RowMapper<OcpCluster> MAPPER = (rs, i) -> new OcpCluster(rs.getLong("id"),
            rs.getString("name"), OcpClusterRole.valueOf(rs.getString("role")),
            OcpClusterStatus.valueOf(rs.getString("status")), rs.getString("version"),
            new OcpMetadbConnectProperties(rs.getString("metadb_url"), rs.getString("metadb_username"),
                    rs.getString("metadb_password")));

    private final OcpMetadbConnectTemplate template;

    public OcpClusterOperationManager(OcpMetadbConnectProperties properties) {
        this(new OcpMetadbConnectTemplate(properties));
    }

    public Long getClusterId() {
        // queryForObject fails when the config row is missing, and parseLong fails when its value
        // is not a number.
        return Long.parseLong(getConfig("ocp.cluster.id"));
    }

    public OcpClusterRole getRole() {
        return OcpClusterRole.fromValue(getConfig("ocp.cluster.role"));
    }

    public OffsetDateTime getCurrentTime() {
        // NOW(6) keeps microseconds, so the seconds come back as a decimal. movePointRight(3)
        // turns them into milliseconds and longValue drops the remainder; for example,
        // 1700000000.123456 becomes 1700000000123. The time comes from the database server and is
        // shown in this JVM's default zone.
        BigDecimal seconds = template.queryForObject("SELECT UNIX_TIMESTAMP(NOW(6))", BigDecimal.class);
        return OffsetDateTime.ofInstant(Instant.ofEpochMilli(seconds.movePointRight(3).longValue()),
                ZoneId.systemDefault());
    }

    public List<OcpCluster> getOcpClusters() {
        return template.query("SELECT * FROM mc_ocp_cluster", MAPPER);
    }

    public OcpCluster getLeaderOcpCluster() {
        // Returns the first leader row in query order, or null when no row has role LEADER.
        return template.query("SELECT * FROM mc_ocp_cluster WHERE role = ?", MAPPER, OcpClusterRole.LEADER.name())
                .stream().findFirst().orElse(null);
    }

    public OcpCluster getOcpCluster(Long id) {
        return template.query("SELECT * FROM mc_ocp_cluster WHERE id = ?", MAPPER, id)
                .stream().findFirst().orElse(null);
    }

    public void saveOcpCluster(OcpCluster c) {
        OcpMetadbConnectProperties p = c.getConnectProperties();
        // Upsert on the table's unique key: a new id is inserted, and an existing id has every
        // other column overwritten.
        template.update("INSERT INTO mc_ocp_cluster (id, name, role, status, version, metadb_url, metadb_username,"
                + " metadb_password) VALUES (?, ?, ?, ?, ?, ?, ?, ?) ON DUPLICATE KEY UPDATE name = VALUES(name),"
                + " role = VALUES(role), status = VALUES(status), version = VALUES(version),"
                + " metadb_url = VALUES(metadb_url), metadb_username = VALUES(metadb_username),"
                + " metadb_password = VALUES(metadb_password)", c.getId(), c.getName(), c.getRole().name(),
                c.getStatus().name(), c.getVersion(), p.getUrl(), p.getUsername(), p.getPassword());
    }

    public void updateRole(Long id, OcpClusterRole role) {
        template.update("UPDATE mc_ocp_cluster SET role = ? WHERE id = ?", role.name(), id);
    }

    public void updateStatus(Long id, OcpClusterStatus status) {
        template.update("UPDATE mc_ocp_cluster SET status = ? WHERE id = ?", status.name(), id);
    }

    public void updateConfig(String name, String value) {
        // Updates an existing config row only; an unknown name changes nothing and raises no
        // error.
        template.update("UPDATE ocp_cluster_config SET current_value = ? WHERE name = ?", value, name);
    }

    // as register leaves a follower: registered, its copies following the leader's tables
    public void registerAsFollower(Long id) {
        // REPLACE inserts the status row, or overwrites an existing row for this id.
        template.update("REPLACE INTO mc_local_ocp_cluster_status (id, register_status) VALUES (?, ?)", id,
                RegisterStatus.REGISTERED.name());
        // There is no WHERE clause, so every replication task definition is enabled and its next
        // schedule time is cleared.
        template.update("UPDATE mc_replication_task_definition SET enabled = TRUE, next_schedule_time = NULL");
    }

    public void deleteClusterById(Long id) {
        template.update("DELETE FROM mc_ocp_cluster WHERE id = ?", id);
    }

    public void deleteOtherCluster(Long keepOcpClusterId) {
        // Deletes every cluster record except the one kept.
        template.update("DELETE FROM mc_ocp_cluster WHERE id <> ?", keepOcpClusterId);
    }

    private String getConfig(String name) {
        // Expects exactly one row for the name; queryForObject throws on none or several.
        return template.queryForObject("SELECT current_value FROM ocp_cluster_config WHERE name = ?", String.class,
                name);
    }
}
