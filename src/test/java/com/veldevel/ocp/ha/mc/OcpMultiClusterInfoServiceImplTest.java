/*
 * Runs with ocp.multi-cluster.enabled=false and checks the info service's config handling. getInfo
 * reports only the flag. listConfig filters on an exact name. updateConfig stores a value but
 * rejects a heartbeat interval above the replication interval. Tests change rows in the shared
 * database, so restoreIntervals writes back heartbeat 10 and replication 30 after each test.
 */
package com.veldevel.ocp.ha.mc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.veldevel.ocp.core.exception.OcpException;
import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.core.mc.management.model.OcpClusterConfig;
import com.veldevel.ocp.core.mc.management.model.OcpMultiClusterInfo;
import com.veldevel.ocp.core.metadb.repo.mc.OcpClusterConfigEntity;
import com.veldevel.ocp.core.metadb.repo.mc.OcpClusterConfigRepository;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;

@SpringBootTest(properties = "ocp.multi-cluster.enabled=false")
class OcpMultiClusterInfoServiceImplTest {

    /**
     * These are config row names, looked up through find rather than by id.
     */
    private static final String HEARTBEAT = "ocp.multi-cluster.heartbeat.interval.seconds";
    private static final String REPLICATION = "ocp.multi-cluster.replication.interval.seconds";

    @Autowired
    private OcpMultiClusterInfoService infoService;
    @Autowired
    private OcpClusterConfigRepository configRepository;

    @AfterEach
    void restoreIntervals() {
        // Saving through the repository skips the service's interval check, so the two writes can
        // go in either order.
        configRepository.save(withValue(HEARTBEAT, "10"));
        configRepository.save(withValue(REPLICATION, "30"));
    }

    @Test
    void getInfoWhenDisabledReturnsOnlyTheFlag() {
        OcpMultiClusterInfo info = infoService.getInfo();
        assertFalse(info.isMultiClusterEnabled());
        assertNull(info.getCurrentOcpInfo());
    }

    @Test
    void listConfigFiltersOnExactName() {
        long all = configRepository.count();
        // A null filter and an empty filter both count every row.
        assertEquals(all, infoService.listConfig(PageRequest.of(0, 100), null).getTotalElements());
        assertEquals(all, infoService.listConfig(PageRequest.of(0, 100), "").getTotalElements());
        Page<OcpClusterConfig> page = infoService.listConfig(PageRequest.of(0, 100), "ocp.cluster.name");
        assertEquals(1, page.getTotalElements());
        assertEquals("ocp-1", page.getContent().get(0).getCurrentValue());
        // "ocp.cluster" is a prefix of existing names yet matches nothing, which shows the match
        // is exact and not a prefix search.
        assertEquals(0, infoService.listConfig(PageRequest.of(0, 100), "ocp.cluster").getTotalElements());
    }

    @Test
    void updateConfigStoresValueAndChecksIntervals() {
        // Starting from 10/30, replication goes to 20 (20 ≥ 10) and then heartbeat to 20. Equal
        // values are accepted.
        infoService.updateConfig(find(REPLICATION).getId(), "20");
        assertEquals("20", find(REPLICATION).getCurrentValue());
        infoService.updateConfig(find(HEARTBEAT).getId(), "20");
        assertEquals("20", find(HEARTBEAT).getCurrentValue());

        // Heartbeat 21 against replication 20 is rejected, and so is replication 19 against
        // heartbeat 20. The two checks after this show a rejected update leaves both values at 20.
        assertCode(ErrorCodes.MC_OCP_CLUSTER_CONFIG_REPLICATION_INTERVAL_LARGER_THAN_HEARTBEAT_INTERVAL_REQUIRED,
                () -> infoService.updateConfig(find(HEARTBEAT).getId(), "21"));
        assertCode(ErrorCodes.MC_OCP_CLUSTER_CONFIG_REPLICATION_INTERVAL_LARGER_THAN_HEARTBEAT_INTERVAL_REQUIRED,
                () -> infoService.updateConfig(find(REPLICATION).getId(), "19"));
        assertEquals("20", find(HEARTBEAT).getCurrentValue());
        assertEquals("20", find(REPLICATION).getCurrentValue());

        // An id with no row gives MC_OCP_CLUSTER_CONFIG_ID_INVALID.
        assertCode(ErrorCodes.MC_OCP_CLUSTER_CONFIG_ID_INVALID, () -> infoService.updateConfig(-1L, "1"));
    }

    private void assertCode(ErrorCodes code, Runnable call) {
        // Requires an OcpException whose error code is exactly the given one.
        assertEquals(code, assertThrows(OcpException.class, call::run).getErrorCode());
    }

    /**
     * Reads all rows on every call, so the result reflects the latest saved value.
     */
    private OcpClusterConfigEntity find(String name) {
        return configRepository.findAll().stream().filter(e -> name.equals(e.getName())).findFirst().orElseThrow();
    }

    /**
     * Loads the existing row and changes only its value, so save updates that row in place.
     */
    private OcpClusterConfigEntity withValue(String name, String value) {
        OcpClusterConfigEntity entity = find(name);
        entity.setCurrentValue(value);
        return entity;
    }
}
