/*
 * Picks the zones: the single given zone, or each zone of the task's cluster in record order. It
 * lists the servers once from the cluster's operator. Then it asks the host agent on each server
 * of each zone, zone after zone, to run UPGRADE_BINARY with TARGET_VERSION.
 */
package com.veldevel.ocp.service.task.business.mc.operation.ob.upgrade;

import com.veldevel.ocp.core.metadb.repo.ob.entity.ObClusterEntity;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObZoneEntity;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;
import com.veldevel.ocp.obsdk.operator.cluster.model.ObServer;
import com.veldevel.ocp.standin.HostAgent;

import java.util.List;

/**
 * Replaces the binaries of the servers of one zone of the cluster with those of TARGET_VERSION; with no zone
 * given, of every zone in turn.
 */
public class UpgradeZoneTask extends AbstractUpgradeTask {

    /**
     * Null means every zone of the cluster; only the constructors set it.
     */
    private final String zone;

    public UpgradeZoneTask() {
        this(null);
    }

    public UpgradeZoneTask(String zone) {
        this.zone = zone;
    }

    @Override
    public Context run(Context context) {
        ObClusterEntity cluster = cluster(context);
        // List.of(zone) is built only for a non-null zone, since List.of rejects null elements.
        List<String> zones = zone != null ? List.of(zone)
                : cluster.getZones().stream().map(ObZoneEntity::getName).toList();
        // Listed once before the loop, so the same snapshot serves every zone. A server whose zone
        // is not in the list is never called.
        List<ObServer> servers = operator(cluster.getId()).listServers();
        for (String each : zones) {
            // Calls go zone by zone and, within a zone, in server list order. A zone with no
            // matching servers makes no call.
            servers.stream().filter(server -> each.equals(server.getZone())).forEach(server -> HostAgent
                    .execute(server.getSvrIp(), HostAgent.UPGRADE_BINARY, context.get(ContextKey.TARGET_VERSION)));
        }
        return context;
    }

    @Override
    public String getName() {
        // With zone z1 the name is "Upgrade zone z1"; without a zone it is "Upgrade zones".
        return zone != null ? "Upgrade zone " + zone : "Upgrade zones";
    }
}
