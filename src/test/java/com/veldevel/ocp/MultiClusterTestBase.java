package com.veldevel.ocp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.veldevel.ocp.core.exception.OcpException;
import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.core.mc.OcpClusterManager;
import com.veldevel.ocp.core.task.engine.constants.TaskStatus;
import com.veldevel.ocp.core.task.engine.manager.TaskInstanceManager;
import com.veldevel.ocp.core.task.engine.model.TaskInstance;
import com.veldevel.ocp.core.util.BeanUtils;
import com.veldevel.ocp.ha.mc.OcpMultiClusterService;
import com.veldevel.ocp.ha.mc.model.RegisterOcpClusterParam;
import com.veldevel.ocp.standin.ObStandin;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.env.Environment;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;

/**
 * Two OCP clusters in one JVM: this test's own context is cluster 1 (LEADER, ocp_meta_1, the default
 * settings), and a follower context, started once and never closed, is cluster 2 (FOLLOWER, ocp_meta_2).
 * Calls on the test thread resolve BeanUtils beans of cluster 1 unless made inside asFollower().
 */
@SpringBootTest
public abstract class MultiClusterTestBase {

    /**
     * Static, so one follower serves every test class in this JVM; it is never closed.
     */
    private static ConfigurableApplicationContext follower;

    @Autowired
    protected ConfigurableApplicationContext leader;

    @BeforeEach
    void startFollower() throws InterruptedException {
        // Only the first test starts the follower. Later tests reuse it, with its metadb as the
        // previous test left it.
        if (follower == null) {
            // This first context is only for joining: it is closed once cluster 2 is registered.
            follower = startFollowerContext();
            // its schedules (remote calls, replication) start when a leader is known: join once, then start again
            resetMetadbs();
            registerFollower();
            follower.close();
            follower = startFollowerContext();
        }
        // the follower (or another test class's context) started last: the test thread uses this test's context
        new BeanUtils().initialize(leader);
    }

    private ConfigurableApplicationContext startFollowerContext() throws InterruptedException {
        // The follower takes the leader's URL with ocp_meta_1 replaced by ocp_meta_2, so the
        // leader URL must contain that name.
        String url = leader.getEnvironment().getProperty("spring.datasource.url");
        // Runs on port 8081 with a one-second heartbeat. Keep-alive is off, so the context holds
        // no extra thread to keep the JVM running.
        ConfigurableApplicationContext context = new SpringApplicationBuilder(OcpApplication.class).run(
                "--spring.datasource.url=" + url.replace("ocp_meta_1", "ocp_meta_2"), "--ocp.cluster.id=2",
                "--ocp.cluster.name=ocp-2", "--ocp.cluster.role=FOLLOWER",
                "--ocp.site.url=http://localhost:8081", "--ocp.multi-cluster.heartbeat.interval.seconds=1",
                "--spring.main.keep-alive=false");
        // its start publishes to the leader on an async thread: the test writes its rows after that
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Joins every thread with this name prefix, with no timeout, so one that never ends
            // blocks the test.
            if (thread.getName().startsWith("SimpleAsyncTaskExecutor")) {
                thread.join();
            }
        }
        return context;
    }

    /**
     * Throws NullPointerException if called before startFollower has run.
     */
    protected static <T> T follower(Class<T> type) {
        return follower.getBean(type);
    }

    protected static void asFollower(Runnable call) {
        BeanUtils.bind(follower, call);
    }

    protected static <T> T asFollower(Supplier<T> call) {
        // BeanUtils.bind takes a Runnable, so the result is carried out through the reference.
        AtomicReference<T> result = new AtomicReference<>();
        BeanUtils.bind(follower, () -> result.set(call.get()));
        return result.get();
    }

    protected JdbcTemplate meta1() {
        return leader.getBean(JdbcTemplate.class);
    }

    protected JdbcTemplate meta2() {
        return follower(JdbcTemplate.class);
    }

    // both metadbs as at first start: clusters NORMAL, UNREGISTERED and alone, config rows from the settings
    protected void resetMetadbs() {
        // waits for a copy in progress, and no copy starts after it
        for (JdbcTemplate metadb : List.of(meta1(), meta2())) {
            metadb.update("UPDATE mc_replication_task_definition SET enabled = FALSE");
        }
        for (ConfigurableApplicationContext context : List.of(leader, follower)) {
            JdbcTemplate jdbc = context.getBean(JdbcTemplate.class);
            Environment environment = context.getEnvironment();
            // SHOW TABLES lists only the connection's own schema, so each context empties only its
            // own metadb.
            for (String table : jdbc.queryForList("SHOW TABLES", String.class)) {
                // ocp_cluster_config is kept; its values are reset from the settings below.
                if (!table.equals("ocp_cluster_config")) {
                    jdbc.update("DELETE FROM " + table);
                }
            }
            // schema.sql runs on the emptied tables.
            new ResourceDatabasePopulator(new ClassPathResource("schema.sql")).execute(jdbc.getDataSource());
            for (String name : jdbc.queryForList("SELECT name FROM ocp_cluster_config", String.class)) {
                // Only names the environment defines are reset; other rows keep the value they
                // had.
                if (environment.containsProperty(name)) {
                    jdbc.update("UPDATE ocp_cluster_config SET current_value = ? WHERE name = ?",
                            environment.getProperty(name), name);
                }
            }
            // init runs bound to that context, so its BeanUtils lookups resolve to that cluster's
            // beans.
            BeanUtils.bind(context, () -> context.getBean(OcpClusterManager.class).init());
        }
    }

    // cluster 2 joins cluster 1
    protected void registerFollower() {
        // leaderParam carries the leader's metadb URL and credentials.
        asFollower(() -> follower(OcpMultiClusterService.class).register(leaderParam()));
    }

    // an OB cluster (RUNNING, 4.2.1.0) managed by the OCP cluster of that metadb; returns its id there
    protected static long addObCluster(JdbcTemplate metadb, String name, long obClusterId, String type) {
        metadb.update("INSERT INTO ob_cluster (ob_cluster_id, name, ob_version, type, status)"
                + " VALUES (?, ?, '4.2.1.0', ?, 'RUNNING')", obClusterId, name, type);
        // MAX(id) is the new row only while nothing else inserts into ob_cluster at the same time.
        return metadb.queryForObject("SELECT MAX(id) FROM ob_cluster", Long.class);
    }

    // stand-in OB cluster <id> afresh: one server (4.2.1.0) at the ip in zone z1, a sys tenant with root's password
    protected static void resetStandinObCluster(long id, String name, long obClusterId, String ip, String rootPassword) {
        // ObStandin's tables hold all of its clusters, so each delete is limited to this id.
        JdbcTemplate ob = ObStandin.jdbc();
        ob.update("DELETE FROM ob_cluster WHERE id = ?", id);
        for (String table : List.of("ob_server", "ob_tenant", "ob_user")) {
            ob.update("DELETE FROM " + table + " WHERE cluster_id = ?", id);
        }
        ob.update("INSERT INTO ob_cluster (id, name, ob_cluster_id) VALUES (?, ?, ?)", id, name, obClusterId);
        ob.update("INSERT INTO ob_server (cluster_id, svr_ip, zone, version) VALUES (?, ?, 'z1', '4.2.1.0')", id, ip);
        ob.update("INSERT INTO ob_tenant (cluster_id, tenant_id, name, type) VALUES (?, 1, 'sys', 'SYS')", id);
        ob.update("INSERT INTO ob_user (cluster_id, tenant_id, username, password) VALUES (?, 1, 'root', ?)", id,
                rootPassword);
    }

    // the task as it ended, or as it is after the given seconds, in the OCP cluster (1 or 2) that runs it
    protected TaskInstance awaitEnd(int ocpClusterId, TaskInstance task, int seconds) throws InterruptedException {
        // Any id other than 1 reads the follower's tasks.
        TaskInstanceManager manager = (ocpClusterId == 1 ? leader : follower).getBean(TaskInstanceManager.class);
        // Polls every 100 ms, seconds × 10 times: 5 seconds gives up to 50 polls. A task still
        // RUNNING after that is returned as it is.
        for (int i = 0; i < seconds * 10 && manager.getTaskInstance(task.getId()).getStatus() == TaskStatus.RUNNING; i++) {
            Thread.sleep(100);
        }
        return manager.getTaskInstance(task.getId());
    }

    protected static void assertFails(ErrorCodes code, Runnable call) {
        // Passes only for an OcpException with exactly this code; any other exception, or none,
        // fails the test.
        assertEquals(code, assertThrows(OcpException.class, call::run).getErrorCode());
    }

    protected RegisterOcpClusterParam leaderParam() {
        Environment environment = leader.getEnvironment();
        RegisterOcpClusterParam param = new RegisterOcpClusterParam();
        // The follower registers using the leader's own metadb URL and credentials.
        param.setUrl(environment.getProperty("spring.datasource.url"));
        param.setUsername(environment.getProperty("spring.datasource.username"));
        param.setPassword(environment.getProperty("spring.datasource.password"));
        return param;
    }
}
