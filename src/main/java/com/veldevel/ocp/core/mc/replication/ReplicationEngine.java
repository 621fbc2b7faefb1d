/*
 * Copies whole tables from the leader OCP cluster's metadb into the local one. startReplicate
 * reads every leader row first, then, in one local transaction and only while the definition is
 * still enabled, deletes all local rows and inserts the leader's. Each run is recorded through
 * ReplicationTaskManager as an instance created before the read and finished in a finally block,
 * so a failed read or write ends as failed while the exception still reaches the caller.
 */
package com.veldevel.ocp.core.mc.replication;

import com.veldevel.ocp.core.mc.OcpClusterManager;
import com.veldevel.ocp.core.mc.management.model.OcpCluster;
import com.veldevel.ocp.core.mc.replication.manager.ReplicationTaskManager;
import com.veldevel.ocp.core.mc.replication.model.ReplicationTaskDefinition;

import jakarta.annotation.Resource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

@Slf4j
@RequiredArgsConstructor
public class ReplicationEngine {
    private final ReplicationTaskManager replicationTaskManager;
    private final OcpClusterManager ocpClusterManager;
    @Autowired
    private JdbcTemplate localJdbcTemplate;
    @Resource(name = "metaTransactionManager")
    private PlatformTransactionManager transactionManager;

    /**
     * Replaces the local rows of the definition's table with the leader's in one transaction. A
     * leader, or a cluster that knows no other leader, has nothing to copy.
     */
    public void startReplicate(ReplicationTaskDefinition definition) {
        OcpCluster leader = ocpClusterManager.getLeaderOcpCluster();
        if (leader == null || leader.getId().equals(ocpClusterManager.getCurrentOcpClusterId())) {
            return;
        }
        String table = definition.getTableName();
        // Created before the read, so a leader that cannot be reached still leaves a failed
        // instance.
        Long instanceId = replicationTaskManager.createRunningTaskInstance(definition.getId());
        boolean success = false;
        try {
            List<Map<String, Object>> rows = new JdbcTemplate(ocpClusterManager.getDataSource(leader))
                    .queryForList("SELECT * FROM " + table);
            new TransactionTemplate(transactionManager).executeWithoutResult(status -> {
                // The row lock makes a stop wait for a copy in progress; a copy after the stop does
                // nothing.
                if (!localJdbcTemplate.queryForObject("SELECT enabled FROM mc_replication_task_definition"
                        + " WHERE id = ? FOR UPDATE", Boolean.class, definition.getId())) {
                    // Nothing is copied here, yet success is set afterwards, so a disabled run
                    // ends as successful.
                    return;
                }
                localJdbcTemplate.update("DELETE FROM " + table);
                // An empty leader table leaves the local table empty after the delete.
                if (!rows.isEmpty()) {
                    // Spring keeps each row map in select order, so columns and values line up;
                    // columns id and name give INSERT INTO t (id, name) VALUES (?, ?).
                    List<String> columns = new ArrayList<>(rows.get(0).keySet());
                    String sql = "INSERT INTO " + table + " (" + String.join(", ", columns) + ") VALUES ("
                            + String.join(", ", Collections.nCopies(columns.size(), "?")) + ")";
                    localJdbcTemplate.batchUpdate(sql,
                            rows.stream().map(row -> row.values().toArray()).collect(Collectors.toList()));
                }
            });
            success = true;
            log.debug("replicated {} rows of {} from leader {}", rows.size(), table, leader.getId());
        } finally {
            replicationTaskManager.finishTaskInstance(instanceId, success);
        }
    }
}
