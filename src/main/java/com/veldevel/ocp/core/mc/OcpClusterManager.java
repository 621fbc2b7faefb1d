/*
 * Keeps this program's view of the OCP clusters recorded in its own metadb, and the connection
 * pools to every metadb it reaches. At startup init writes this cluster's record and its local
 * register status from the settings, and the getters turn stored entities into OcpCluster models.
 * heartbeat runs only on the leader; it probes each other cluster's metadb and records that
 * cluster as NORMAL or OFFLINE. getDataSource hands out one shared pool per set of connect
 * properties. runInLeaderTransaction and every OcpMetadbConnectTemplate reuse these pools, so
 * their statements on one metadb share a transaction. stop closes all the pools.
 */
package com.veldevel.ocp.core.mc;

import com.veldevel.ocp.core.exception.UnexpectedException;
import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.core.mc.connection.OcpMetadbConnectProperties;
import com.veldevel.ocp.core.mc.enums.OcpClusterRole;
import com.veldevel.ocp.core.mc.enums.OcpClusterStatus;
import com.veldevel.ocp.core.mc.enums.RegisterStatus;
import com.veldevel.ocp.core.mc.management.model.LocalOcpClusterStatus;
import com.veldevel.ocp.core.mc.management.model.OcpCluster;
import com.veldevel.ocp.core.mc.replication.manager.ReplicationTaskManager;
import com.veldevel.ocp.core.metadb.repo.mc.LocalOcpClusterStatusEntity;
import com.veldevel.ocp.core.metadb.repo.mc.LocalOcpClusterStatusRepository;
import com.veldevel.ocp.core.metadb.repo.mc.OcpClusterEntity;
import com.veldevel.ocp.core.metadb.repo.mc.OcpClusterRepository;
import com.zaxxer.hikari.HikariDataSource;

import jakarta.annotation.PostConstruct;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.info.BuildProperties;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

@Slf4j
public class OcpClusterManager {

    /**
     * Pools keyed by connect properties, whose equality covers url, username and password. The
     * concurrent map's computeIfAbsent builds at most one pool per key, even when first calls
     * race.
     */
    private final Map<OcpMetadbConnectProperties, HikariDataSource> dataSources = new ConcurrentHashMap<>();

    @Autowired
    private OcpClusterRepository ocpClusterRepository;
    @Autowired
    private LocalOcpClusterStatusRepository localStatusRepository;
    @Autowired
    private BuildProperties buildProperties;
    @Autowired
    private ReplicationTaskManager replicationTaskManager;
    /**
     * Id of the OCP cluster this program belongs to; it is the key for the local record and for
     * the local status row.
     */
    @Getter
    @Value("${ocp.cluster.id}")
    private Long currentOcpClusterId;
    @Value("${ocp.cluster.name}")
    private String name;
    @Value("${ocp.cluster.role}")
    private String role;
    @Value("${spring.datasource.url}")
    private String url;
    @Value("${spring.datasource.username}")
    private String username;
    @Value("${spring.datasource.password}")
    private String password;

    // At first start this OCP cluster's own record and local status row are written from the
    // settings; existing rows are kept.
    @PostConstruct
    public void init() {
        // Because a row is written only when absent, later changes to name, role or metadb
        // settings don't reach an existing row. The role is read in any case, and an unknown role
        // fails bean creation through valueOf.
        if (!ocpClusterRepository.existsById(currentOcpClusterId)) {
            ocpClusterRepository.save(new OcpClusterEntity(currentOcpClusterId, name,
                    OcpClusterRole.fromValue(role), OcpClusterStatus.NORMAL, buildProperties.getVersion(),
                    url, username, password));
        }
        // A new cluster starts UNREGISTERED, while an existing status row, for example REGISTERED,
        // is kept across restarts.
        if (!localStatusRepository.existsById(currentOcpClusterId)) {
            localStatusRepository.save(new LocalOcpClusterStatusEntity(currentOcpClusterId,
                    RegisterStatus.UNREGISTERED));
        }
    }

    public OcpCluster getCurrentOcpCluster() {
        return getOcpCluster(currentOcpClusterId);
    }

    /**
     * Returns null when no record has that id.
     */
    public OcpCluster getOcpCluster(Long ocpClusterId) {
        return ocpClusterRepository.findById(ocpClusterId).map(this::toModel).orElse(null);
    }

    public List<OcpCluster> getAllOcpClusters() {
        return ocpClusterRepository.findAll().stream().map(this::toModel).collect(Collectors.toList());
    }

    public OcpCluster getLeaderOcpCluster() {
        // Scans every record and returns the first one with role LEADER in findAll order, or null
        // when no record is a leader.
        return getAllOcpClusters().stream().filter(c -> c.getRole().isLeader()).findFirst().orElse(null);
    }

    // The leader marks each other NORMAL or OFFLINE cluster OFFLINE while its metadb can't be reached, NORMAL
    // again when it can; a SWITCHING or ABANDONED one is left alone.
    public void heartbeat() {
        OcpCluster current = getCurrentOcpCluster();
        // Only the leader probes; a follower does nothing, and so does a program whose own record
        // is missing.
        if (current == null || current.getRole().isNotLeader()) {
            return;
        }
        for (OcpCluster cluster : getAllOcpClusters()) {
            OcpClusterStatus status = cluster.getStatus();
            // Skips its own record and any record in SWITCHING or ABANDONED.
            if (!cluster.getId().equals(currentOcpClusterId)
                    && (status == OcpClusterStatus.NORMAL || status == OcpClusterStatus.OFFLINE)) {
                // connectable() opens a fresh JDBC connection through DriverManager rather than
                // the pool, so each pass makes one connection attempt per checked cluster. Only an
                // SQLException counts as unreachable.
                OcpClusterStatus seen = cluster.connectable() ? OcpClusterStatus.NORMAL : OcpClusterStatus.OFFLINE;
                if (seen != status) {
                    log.info("ocp cluster {} turns {}", cluster.getId(), seen);
                    // Writes only on a change, passing the status just read along with the new
                    // one; for example, an OFFLINE cluster whose metadb answers again becomes
                    // NORMAL.
                    ocpClusterRepository.updateStatus(cluster.getId(), status, seen);
                }
            }
        }
    }

    public LocalOcpClusterStatus getLocalOcpClusterStatus() {
        // Returns null when no local status row exists, which init normally prevents.
        return localStatusRepository.findById(currentOcpClusterId)
                .map(s -> new LocalOcpClusterStatus(s.getRegisterStatus())).orElse(null);
    }

    public void updateLocalOcpClusterRegisterStatus(RegisterStatus registerStatus) {
        // Saves the row keyed by the current cluster id with the new status, replacing the
        // previous status.
        localStatusRepository.save(new LocalOcpClusterStatusEntity(currentOcpClusterId, registerStatus));
        // a registered follower's copies follow the leader's tables
        if (RegisterStatus.REGISTERED.equals(registerStatus)) {
            replicationTaskManager.startAllReplicationTasksByLocalOcpClusterId(currentOcpClusterId);
        }
    }

    public DataSource getDataSource(OcpCluster ocpCluster) {
        return getDataSource(ocpCluster.getConnectProperties());
    }

    // One small pool per metadb reached, opened at its first connection and closed in stop().
    public DataSource getDataSource(OcpMetadbConnectProperties properties) {
        // Builds a pool only when these exact properties have none yet. Properties that differ in
        // any field, such as a changed password, get a separate pool, and the old pool stays open
        // until stop().
        return dataSources.computeIfAbsent(properties, p -> {
            HikariDataSource dataSource = new HikariDataSource();
            dataSource.setJdbcUrl(p.getUrl());
            dataSource.setUsername(p.getUsername());
            dataSource.setPassword(p.getPassword());
            // At most 4 connections and none kept idle; a caller waits up to 5000 ms for a
            // connection before the pool fails.
            dataSource.setMaximumPoolSize(4);
            dataSource.setMinimumIdle(0);
            dataSource.setConnectionTimeout(5000);
            return dataSource;
        });
    }

    public void runInLeaderTransaction(Runnable runnable, OcpCluster leader, ErrorCodes errorCode, Object... args) {
        try {
            // A new transaction manager is built on each call over the cached pool. Spring binds
            // the transaction's connection to that DataSource, so an OcpMetadbConnectTemplate
            // built from the same properties inside runnable joins the transaction.
            new TransactionTemplate(new DataSourceTransactionManager(getDataSource(leader)))
                    .executeWithoutResult(status -> runnable.run());
        } catch (Exception e) {
            log.error("Run in transaction of leader {} failed", leader, e);
            // TransactionTemplate has already rolled back on the runtime exception. The failure is
            // rethrown as an UnexpectedException carrying the caller's error code, the caller's
            // arguments and the original cause.
            throw new UnexpectedException(e, errorCode, args);
        }
    }

    public void stop() {
        // Emptying the map means a later getDataSource opens a new pool instead of returning a
        // closed one.
        dataSources.values().forEach(HikariDataSource::close);
        dataSources.clear();
    }

    private OcpCluster toModel(OcpClusterEntity e) {
        // The model starts with connectable null; heartbeat probes directly instead of reading
        // that field.
        return new OcpCluster(e.getId(), e.getName(), e.getRole(), e.getStatus(), e.getVersion(),
                new OcpMetadbConnectProperties(e.getMetadbUrl(), e.getMetadbUsername(), e.getMetadbPassword()));
    }
}
