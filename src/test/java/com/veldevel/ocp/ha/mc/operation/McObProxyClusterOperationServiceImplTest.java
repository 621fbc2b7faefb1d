/*
 * Tests the leader's multi-cluster OBProxy operations: changing the proxyro password, and adding
 * and deleting OB links on a local and a remote proxy. setUp resets ObStandin cluster 151, seeds
 * obproxy_config for both proxy addresses and records c1 in meta1. It also adds p1 to meta1, and
 * p2 to meta2, which meta1 knows through mc_obproxy_cluster. The tests read back proxy config via
 * proxyroOfProxies and the metadbs' link, credential and status rows.
 */
package com.veldevel.ocp.ha.mc.operation;

import static com.veldevel.ocp.core.i18n.ErrorCodes.COMMON_ILLEGAL_ARGUMENT;
import static com.veldevel.ocp.core.i18n.ErrorCodes.OBPROXY_PROXYRO_VERSION_NOT_SUPPORTED;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.veldevel.ocp.MultiClusterTestBase;
import com.veldevel.ocp.core.distributed.lock.LockException;
import com.veldevel.ocp.core.distributed.lock.LockManager;
import com.veldevel.ocp.core.mc.operation.model.McObproxyClusterKey;
import com.veldevel.ocp.core.task.engine.constants.TaskStatus;
import com.veldevel.ocp.core.task.engine.model.TaskInstance;
import com.veldevel.ocp.ha.mc.McObProxyClusterOperationService;
import com.veldevel.ocp.obproxyops.param.AddObLinkParam;
import com.veldevel.ocp.obproxyops.param.ChangeProxyroPasswordParam;
import com.veldevel.ocp.obproxyops.param.DeleteObLinkParam;
import com.veldevel.ocp.obproxyops.param.ObLinkParam;
import com.veldevel.ocp.standin.ObStandin;

import java.util.List;
import java.util.concurrent.locks.Lock;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

// OB cluster c1 (OB id 1510, stand-in 151) of OCP 1; OBProxy p1 (id 11) in OCP 1 and p2 (id 12, 4.x) in OCP 2.
// p1 is 3.2.3, as a proxyro password change needs a proxy of at least 3.2.0 and below 4.0.0; 4.x for the links.
class McObProxyClusterOperationServiceImplTest extends MultiClusterTestBase {
    /**
     * Keys of the single server of each proxy in obproxy_config; they match the IPs that
     * addObproxy records and port 2883.
     */
    private static final String P1 = "127.0.15.11:2883";
    private static final String P2 = "127.0.15.12:2883";
    /**
     * Ordered by address, so P1's row comes first.
     */
    private static final String PROXYRO_SQL = "SELECT address, value FROM obproxy_config"
            + " WHERE name = 'observer_sys_password' AND address IN (?, ?) ORDER BY address";

    private McObProxyClusterOperationService service;

    @BeforeEach
    void setUp() {
        resetMetadbs();
        registerFollower();
        service = leader.getBean(McObProxyClusterOperationService.class);
        JdbcTemplate ob = ObStandin.jdbc();
        resetStandinObCluster(151, "c1", 1510, "127.0.15.1", "rootPw");
        // proxyro starts as oldPw in tenant 1 of cluster 151; the change test expects newPw there.
        ob.update("INSERT INTO ob_user VALUES (151, 1, 'proxyro', 'oldPw')");
        ob.update("DELETE FROM obproxy_config WHERE address IN (?, ?)", P1, P2);
        // For both addresses, obproxy_sys_password (root@proxysys) is sysPw and
        // observer_sys_password (proxyro) is oldPw.
        ob.update("INSERT INTO obproxy_config VALUES (?, 'obproxy_sys_password', 'sysPw'),"
                + " (?, 'obproxy_sys_password', 'sysPw'), (?, 'observer_sys_password', 'oldPw'),"
                + " (?, 'observer_sys_password', 'oldPw')", P1, P2, P1, P2);

        addObCluster(meta1(), "c1", 1510, "PRIMARY");
        // The mc_ob_cluster row leaves locker_id unset; the change test checks that it is unset
        // again afterwards.
        meta1().update("INSERT INTO mc_ob_cluster (ob_cluster_name, ob_cluster_id, ocp_cluster_id, type,"
                + " rootserver_json) VALUES ('c1', 1510, 1, 'PRIMARY', ?)",
                "[{\"svrIp\":\"127.0.15.1\",\"sql_port\":2881}]");
        meta1().update("INSERT INTO credential (cluster_name, tenant_name, username, password) VALUES"
                + " ('c1', 'sys', 'root', 'rootPw'), ('c1', 'sys', 'proxyro', 'oldPw')");
        addObproxy(meta1(), 11, "p1", "3.2.3", "127.0.15.11");
        // p1's proxyro password is also kept in meta1's obproxy_sys_user.
        meta1().update("INSERT INTO obproxy_sys_user VALUES (11, 'proxyro', 'oldPw')");
        addObproxy(meta2(), 12, "p2", "4.3.2", "127.0.15.12");
        // This row makes cluster 2's proxy p2 known to the leader.
        meta1().update("INSERT INTO mc_obproxy_cluster VALUES (2, 12, 'p2')");
    }

    @Test
    void changeProxyroPasswordChangesItForEveryRelatedProxyAndObCluster() throws Exception {
        // c1 is linked to p1 locally and to p2 through mc_ob_link, so the change must reach both
        // proxies.
        meta1().update("INSERT INTO ob_link (obproxy_cluster_id, ob_cluster_name) VALUES (11, 'c1')");
        meta1().update("INSERT INTO mc_ob_link VALUES (2, 12, 'c1')");
        assertEquals(TaskStatus.SUCCESSFUL, await(service.changeProxyroPassword(11L, newPassword())).getStatus());

        assertEquals(List.of(P1 + "=newPw", P2 + "=newPw"), proxyroOfProxies());
        assertEquals("newPw", ObStandin.jdbc().queryForObject("SELECT password FROM ob_user WHERE cluster_id = 151"
                + " AND username = 'proxyro'", String.class));
        assertEquals("newPw", meta1().queryForObject("SELECT password FROM obproxy_sys_user", String.class));
        assertEquals("newPw", meta1().queryForObject("SELECT password FROM credential WHERE username = 'proxyro'",
                String.class));
        // A null locker_id shows the lock on c1's mc row was released.
        assertNull(meta1().queryForObject("SELECT locker_id FROM mc_ob_cluster", Long.class));

        // p1's root@proxysys password is empty, and none is kept for it
        ObStandin.jdbc().update("UPDATE obproxy_config SET value = '' WHERE address = ?"
                + " AND name = 'obproxy_sys_password'", P1);
        meta1().update("DELETE FROM credential WHERE target_type = 'OBPROXY'");
        // The change still succeeds when p1's root@proxysys password is empty and no OBPROXY
        // credential is kept.
        assertEquals(TaskStatus.SUCCESSFUL, await(service.changeProxyroPassword(11L, newPassword())).getStatus());
    }

    @Test
    void changeProxyroPasswordIsRefusedForAnOldProxyOrWhileItsLockIsHeld() {
        // Holding this key's lock elsewhere makes the call throw LockException at once, before any
        // task starts.
        Lock lock = leader.getBean(LockManager.class).obtain("change-proxyro-passwd-11", 30);
        assertTrue(lock.tryLock());
        assertThrows(LockException.class, () -> service.changeProxyroPassword(11L, newPassword()));
        lock.unlock();

        // 3.1.0 is below the lowest version allowed for a proxyro change, so it is refused.
        meta1().update("UPDATE obproxy_cluster SET min_ob_proxy_version = '3.1.0'");
        assertFails(OBPROXY_PROXYRO_VERSION_NOT_SUPPORTED, () -> service.changeProxyroPassword(11L, newPassword()));
    }

    @Test
    void batchAddObLinkLinksC1ToALocalAndARemoteProxy() throws Exception {
        meta1().update("UPDATE obproxy_cluster SET min_ob_proxy_version = '4.3.2'");
        // After linking, both proxies' observer_sys_password must equal c1's kept proxyro
        // password, c1Pw.
        meta1().update("UPDATE credential SET password = 'c1Pw' WHERE username = 'proxyro'");
        AddObLinkParam param = new AddObLinkParam();
        // Pairs OCP cluster 1 with p1 and OCP cluster 2 with p2.
        param.setObproxyClusterKeyList(List.of(McObproxyClusterKey.of(1L, 11L), McObproxyClusterKey.of(2L, 12L)));
        param.setObLink(link("c1", 1510L));
        assertEquals(TaskStatus.SUCCESSFUL, await(service.batchAddObLink(param)).getStatus());

        assertEquals(List.of("c1"), meta1().queryForList("SELECT ob_cluster_name FROM ob_link"
                + " WHERE obproxy_cluster_id = 11", String.class));
        assertEquals(1, meta1().queryForObject("SELECT COUNT(*) FROM mc_ob_link WHERE ocp_cluster_id = 2"
                + " AND obproxy_cluster_id = 12 AND ob_cluster_name = 'c1'", Integer.class));
        // Both proxy clusters are back to UNLOCK after the task.
        assertEquals(List.of("UNLOCK", "UNLOCK"), List.of(status(meta1()), status(meta2())));
        assertEquals(List.of(P1 + "=c1Pw", P2 + "=c1Pw"), proxyroOfProxies());
    }

    @Test
    void addObLinksSavesALocalAndARemoteLink() throws Exception {
        meta1().update("UPDATE obproxy_cluster SET min_ob_proxy_version = '4.3.2'");
        // c2 is recorded only as an OCP cluster 2 cluster in mc_ob_cluster, and its proxyro
        // credential sits in meta2.
        meta1().update("INSERT INTO mc_ob_cluster (ob_cluster_name, ob_cluster_id, ocp_cluster_id)"
                + " VALUES ('c2', 1520, 2)");
        meta2().update("INSERT INTO credential (cluster_name, tenant_name, username, password)"
                + " VALUES ('c2', 'sys', 'proxyro', 'c2Pw')");
        TaskInstance task = service.addObLinks(11L, List.of(link("c1", 1510L), link("c2", 1520L)));
        assertEquals(TaskStatus.SUCCESSFUL, await(task).getStatus());

        // c1 becomes a local ob_link row, and c2 an mc_ob_link row under OCP cluster 1 and proxy
        // 11.
        assertEquals(List.of("c1"), meta1().queryForList("SELECT ob_cluster_name FROM ob_link", String.class));
        assertEquals(List.of("c2"), meta1().queryForList("SELECT ob_cluster_name FROM mc_ob_link"
                + " WHERE ocp_cluster_id = 1 AND obproxy_cluster_id = 11", String.class));
        assertEquals("UNLOCK", status(meta1()));
        // An empty list of links is refused.
        assertFails(COMMON_ILLEGAL_ARGUMENT, () -> service.addObLinks(11L, List.of()));
    }

    @Test
    void batchDeleteObLinksRemovesTheLinksOfC1() {
        // The link to c9 must survive, since only c1's links are deleted.
        meta1().update("INSERT INTO ob_link (obproxy_cluster_id, ob_cluster_name) VALUES (11, 'c1'), (11, 'c9')");
        meta1().update("INSERT INTO mc_ob_link VALUES (2, 12, 'c1')");
        DeleteObLinkParam param = new DeleteObLinkParam();
        param.setObproxyClusterKeyList(List.of(McObproxyClusterKey.of(1L, 11L), McObproxyClusterKey.of(2L, 12L)));
        param.setObClusterName("c1");
        // No task is awaited; the assertions just after the call expect the rows already deleted.
        service.batchDeleteObLinks(param);

        assertEquals(List.of("c9"), meta1().queryForList("SELECT ob_cluster_name FROM ob_link", String.class));
        assertEquals(0, meta1().queryForObject("SELECT COUNT(*) FROM mc_ob_link", Integer.class));
    }

    // an UNLOCK proxy cluster with one server whose root@proxysys password is kept
    private static void addObproxy(JdbcTemplate metadb, long id, String name, String version, String ip) {
        metadb.update("INSERT INTO obproxy_cluster (id, name, status, min_ob_proxy_version) VALUES (?, ?, 'UNLOCK', ?)",
                id, name, version);
        metadb.update("INSERT INTO obproxy_server (obproxy_cluster_id, ip, sql_port) VALUES (?, ?, 2883)", id, ip);
        // The credential is keyed by the proxy name with target type OBPROXY; deleting these rows
        // removes every kept root@proxysys password.
        metadb.update("INSERT INTO credential (target_type, cluster_name, username, password)"
                + " VALUES ('OBPROXY', ?, 'root@proxysys', 'sysPw')", name);
    }

    private static ObLinkParam link(String name, Long obClusterId) {
        ObLinkParam link = new ObLinkParam();
        link.setClusterName(name);
        link.setObClusterId(obClusterId);
        return link;
    }

    private static ChangeProxyroPasswordParam newPassword() {
        ChangeProxyroPasswordParam param = new ChangeProxyroPasswordParam();
        param.setProxyroPassword("newPw");
        return param;
    }

    private static String status(JdbcTemplate metadb) {
        // queryForObject expects one row; each metadb holds one proxy cluster here.
        return metadb.queryForObject("SELECT status FROM obproxy_cluster", String.class);
    }

    private static List<String> proxyroOfProxies() {
        // One "address=value" string per proxy, P1 first.
        return ObStandin.jdbc().query(PROXYRO_SQL, (rs, i) -> rs.getString(1) + "=" + rs.getString(2), P1, P2);
    }

    private TaskInstance await(TaskInstance task) throws InterruptedException {
        // Waits on cluster 1, with 30 as awaitEnd's limit.
        return awaitEnd(1, task, 30);
    }
}
