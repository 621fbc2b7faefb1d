/*
 * Checks that the two-instance setup from MultiClusterTestBase starts with its multi-cluster beans
 * present. It also checks that the info service builds the current OCP cluster's identity from
 * cluster config rows. The second test deletes the "ocp.cluster.id" row to show that getInfo then
 * throws NullPointerException. It saves the row back in a finally block so later tests see the
 * same config.
 */
package com.veldevel.ocp.ha.mc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.veldevel.ocp.MultiClusterTestBase;
import com.veldevel.ocp.core.mc.enums.OcpClusterRole;
import com.veldevel.ocp.core.mc.enums.OcpClusterStatus;
import com.veldevel.ocp.core.mc.enums.RegisterStatus;
import com.veldevel.ocp.core.mc.management.model.OcpMultiClusterInfo;
import com.veldevel.ocp.core.mc.operation.RemoteCallEngine;
import com.veldevel.ocp.core.metadb.repo.mc.OcpClusterConfigEntity;
import com.veldevel.ocp.core.metadb.repo.mc.OcpClusterConfigRepository;
import com.veldevel.ocp.ha.mc.lock.McLockManager;
import com.veldevel.ocp.ha.mc.scheduler.ReplicationTaskScheduler;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

class MultiClusterStartTest extends MultiClusterTestBase {

    @Autowired
    private ApplicationContext context;
    @Autowired
    private OcpMultiClusterInfoService infoService;
    @Autowired
    private OcpClusterConfigRepository configRepository;

    @Test
    void startsWithEveryMultiClusterBean() {
        // Each type is looked up by class, and its name is the assertion message, so a failure
        // names the missing bean.
        for (Class<?> type : new Class<?>[] {OcpMultiClusterService.class, OcpMultiClusterSyncService.class,
                McObClusterOperationService.class, McObTenantStandbyService.class,
                McObProxyClusterOperationService.class, ReplicationTaskScheduler.class, RemoteCallEngine.class,
                McObClusterOperatorFactory.class, McObTenantAccessorFactory.class, McTenantBackupHelper.class}) {
            assertNotNull(context.getBean(type), type.getName());
        }
        // This lookup is by bean name, so the bean must be registered as "mcLockManager" and be a
        // McLockManager.
        assertTrue(context.getBean("mcLockManager") instanceof McLockManager);
    }

    @Test
    void getInfoReadsIdentityFromConfigRows() {
        // Resets the metadbs so the config rows hold the known values asserted below.
        resetMetadbs();
        OcpMultiClusterInfo.CurrentOcpInfo info = infoService.getInfo().getCurrentOcpInfo();
        assertEquals(1L, info.getId());
        assertEquals("ocp-1", info.getName());
        assertEquals(OcpClusterRole.LEADER, info.getRole());
        assertEquals("http://127.0.0.1:8080", info.getAddress());
        assertEquals("4.3.2", info.getVersion());
        assertEquals(RegisterStatus.UNREGISTERED, info.getRegisterStatus());
        assertEquals(OcpClusterStatus.NORMAL, info.getStatus());

        // Matches the exact config name; orElseThrow fails the test if the row is absent.
        OcpClusterConfigEntity idRow = configRepository.findAll().stream()
                .filter(e -> "ocp.cluster.id".equals(e.getName())).findFirst().orElseThrow();
        configRepository.delete(idRow);
        try {
            assertThrows(NullPointerException.class, infoService::getInfo);
        } finally {
            // With the id cleared, Spring Data's save treats the entity as new and inserts it
            // again after the delete.
            idRow.setId(null);
            configRepository.save(idRow);
        }
    }
}
