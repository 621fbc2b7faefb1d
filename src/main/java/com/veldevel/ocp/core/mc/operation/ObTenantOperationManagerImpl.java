/*
 * Implements the tenant operations over one JdbcTemplate. Lookups by id go through
 * ClusterDaoManager, which loads every cluster and filters their tenants in memory, while the
 * primary zone read and all updates are direct SQL on ob_tenant. getObTenant is the single-id case
 * of the list lookup.
 */
package com.veldevel.ocp.core.mc.operation;

import com.veldevel.ocp.core.constant.ob.tenant.ServiceNameStatus;
import com.veldevel.ocp.core.constant.ob.tenant.TenantStatus;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObTenantEntity;
import com.veldevel.ocp.obops.cluster.ClusterDaoManager;
import com.veldevel.ocp.obsdk.operator.tenant.model.TenantRole;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The tenants kept in one OCP cluster's metadb (the local one, or another cluster's).
 */
public class ObTenantOperationManagerImpl implements ObTenantOperationManager {
    private final ClusterDaoManager clusterDaoManager;
    private final JdbcTemplate jdbcTemplate;

    public ObTenantOperationManagerImpl(JdbcTemplate jdbcTemplate) {
        this.clusterDaoManager = new ClusterDaoManager(jdbcTemplate);
        this.jdbcTemplate = jdbcTemplate;
    }

    // with its cluster; null when there is none
    @Override
    public ObTenantEntity getObTenant(Long tenantId) {
        // List.of rejects a null id with NullPointerException, so the id must be non-null; an id
        // with no tenant gives null.
        return getObTenantInTenantIdList(List.of(tenantId)).stream().findFirst().orElse(null);
    }

    @Override
    public List<ObTenantEntity> getObTenantInTenantIdList(Collection<Long> tenantIds) {
        // The cost grows with every tenant of every cluster, whatever the number of ids asked for.
        // The result follows cluster and tenant order, not the order of the ids, and unknown ids
        // are skipped.
        return clusterDaoManager.allCluster().stream().flatMap(cluster -> cluster.getTenants().stream())
                .filter(tenant -> tenantIds.contains(tenant.getId())).collect(Collectors.toList());
    }

    // null when not recorded
    @Override
    public String getObTenantPrimaryZone(Long clusterId, String tenantName) {
        // Reads the stored primary zone of the first matching row, or returns null when no row
        // matches.
        return jdbcTemplate.queryForList("SELECT primary_zone FROM ob_tenant WHERE cluster_id = ? AND name = ?",
                String.class, clusterId, tenantName).stream().findFirst().orElse(null);
    }

    @Override
    public void updateServiceName(Long tenantId, String serviceName, ServiceNameStatus status) {
        // A null status is written as NULL; other statuses are stored by name.
        jdbcTemplate.update("UPDATE ob_tenant SET service_name = ?, service_name_status = ? WHERE id = ?",
                serviceName, status == null ? null : status.name(), tenantId);
    }

    @Override
    public void updateTenantStatus(Long tenantId, TenantStatus status) {
        // The status and role updates call name() on their argument, so both require non-null
        // enums.
        jdbcTemplate.update("UPDATE ob_tenant SET status = ? WHERE id = ?", status.name(), tenantId);
    }

    @Override
    public void updateTenantRole(Long tenantId, TenantRole role) {
        jdbcTemplate.update("UPDATE ob_tenant SET role = ? WHERE id = ?", role.name(), tenantId);
    }
}
