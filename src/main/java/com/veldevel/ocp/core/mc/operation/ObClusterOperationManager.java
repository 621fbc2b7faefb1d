/*
 * Declares the OB cluster operations on one OCP cluster's metadb: reading a cluster and its zones
 * by id, reading its status by name and OB cluster id, reading the metadb's own OB cluster name,
 * and updating a cluster's status and type.
 */
package com.veldevel.ocp.core.mc.operation;

import com.veldevel.ocp.core.constant.ob.cluster.ObClusterStatus;
import com.veldevel.ocp.core.constant.ob.cluster.ObClusterType;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObClusterEntity;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObZoneEntity;

import java.util.List;
import java.util.Optional;

public interface ObClusterOperationManager {

    Optional<ObClusterEntity> getObClusterEntity(Long clusterId);

    List<ObZoneEntity> listObZoneEntity(Long clusterId);

    ObClusterStatus getObClusterStatus(String clusterName, Long obClusterId);

    String getMetaClusterName();

    void updateObClusterStatus(String clusterName, Long obClusterId, ObClusterStatus status);

    void updateObClusterType(String clusterName, Long obClusterId, ObClusterType type);
}
