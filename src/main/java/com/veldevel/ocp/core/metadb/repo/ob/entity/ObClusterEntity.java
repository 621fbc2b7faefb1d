/*
 * Full description of one OB cluster as OCP records it: identity, version, service name, type,
 * status, sync status, mode, arbitration service and certificate group, with its servers, zones
 * and tenants as nested lists.
 */
package com.veldevel.ocp.core.metadb.repo.ob.entity;

import com.veldevel.ocp.core.constant.ob.cluster.ClusterMode;
import com.veldevel.ocp.core.constant.ob.cluster.ObClusterStatus;
import com.veldevel.ocp.core.constant.ob.cluster.ObClusterType;
import com.veldevel.ocp.core.constant.ob.cluster.ObSyncStatus;
import com.veldevel.ocp.core.metadb.repo.arbitration.ArbitrationServiceEntity;

import java.util.List;

import lombok.Data;

@Data
public class ObClusterEntity {
    private Long id;
    /**
     * Distinct from id, which McObCluster treats as the OCP-side id.
     */
    private Long obClusterId;
    private String name;
    private String obVersion;
    private String serviceName;
    private ObClusterType type;
    private ObClusterStatus status;
    private ObSyncStatus syncStatus;
    private ClusterMode clusterMode;
    private ArbitrationServiceEntity arbitrationService;
    private String certificateGroup;
    private List<ObServerEntity> servers;
    private List<ObZoneEntity> zones;
    private List<ObTenantEntity> tenants;
}
