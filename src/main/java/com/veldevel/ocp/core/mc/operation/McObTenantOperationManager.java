/*
 * Reads and writes the mc_ob_tenant rows of one OCP cluster's metadb through the
 * OcpMetadbConnectTemplate given at construction. Every read goes through the shared row mapper,
 * which also fills in the access points decoded from their JSON column. The lookups feed the
 * standby-relation walks: findRootPrimaryTenant climbs primary links upward with one query per
 * step, and listAllTenantsInSameStandbyRelation then expands downward from that root over a single
 * full listing. Writes replace whole rows, change service names, clear primary links, and take or
 * release a per-row lock keyed by the OCP cluster id, with enum fields stored by name and null
 * kept as null.
 */
package com.veldevel.ocp.core.mc.operation;

import com.veldevel.ocp.common.json.JsonUtils;
import com.veldevel.ocp.core.constant.ob.tenant.ServiceNameStatus;
import com.veldevel.ocp.core.exception.UnexpectedException;
import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.core.mc.connection.OcpMetadbConnectTemplate;
import com.veldevel.ocp.core.mc.operation.model.McObTenant;
import com.veldevel.ocp.core.mc.operation.model.McTenantKey;
import com.veldevel.ocp.obsdk.connector.ObServerAddr;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.RowMapper;

/**
 * The mc_ob_tenant rows of one OCP cluster's metadb: the tenants of every OCP cluster of the group, with the
 * primary each standby tenant follows.
 */
@RequiredArgsConstructor
public class McObTenantOperationManager {
    /**
     * BeanPropertyRowMapper fills McObTenant properties from columns of matching names, and the
     * override then sets the access points by decoding the access_points_json column as a list of
     * ObServerAddr.
     */
    private static final RowMapper<McObTenant> MAPPER = new BeanPropertyRowMapper<>(McObTenant.class) {
        @Override
        public McObTenant mapRow(ResultSet rs, int rowNumber) throws SQLException {
            McObTenant tenant = super.mapRow(rs, rowNumber);
            tenant.setAccessPoints(JsonUtils.fromJsonList(rs.getString("access_points_json"), ObServerAddr.class));
            return tenant;
        }
    };
    /**
     * Every query selects all columns, so the mapper sees every column, including
     * access_points_json.
     */
    private static final String SELECT = "SELECT * FROM mc_ob_tenant";

    private final OcpMetadbConnectTemplate template;

    public List<McObTenant> listAllMcObTenants() {
        return template.query(SELECT, MAPPER);
    }

    public List<McObTenant> listMcObTenantByOcpClusterId(Long ocpClusterId) {
        return template.query(SELECT + " WHERE ocp_cluster_id = ?", MAPPER, ocpClusterId);
    }

    public List<McObTenant> listMcObTenantByPrimaryTenant(Long primaryOcpClusterId, Long primaryTenantId) {
        return template.query(SELECT + " WHERE primary_tenant_ocp_cluster_id = ? AND primary_tenant_id = ?", MAPPER,
                primaryOcpClusterId, primaryTenantId);
    }

    /**
     * Reads the whole table and filters in memory, matching each row's key from McTenantKey.keyOf
     * against the set, so matching depends on McTenantKey equality; an empty set gives an empty
     * list.
     */
    public List<McObTenant> listMcObTenantByTenantKeys(Set<McTenantKey> keys) {
        return listAllMcObTenants().stream().filter(t -> keys.contains(McTenantKey.keyOf(t)))
                .collect(Collectors.toList());
    }

    // the root primary of the tenant and every tenant that follows it, directly or through another standby
    public List<McObTenant> listAllTenantsInSameStandbyRelation(String obClusterName, Long tenantId) {
        // Stays empty and is returned as is when the tenant is not found, because
        // findRootPrimaryTenant then gets null and returns null.
        List<McObTenant> relation = new ArrayList<>();
        McObTenant root = findRootPrimaryTenant(obClusterName, tenantId);
        if (root == null) {
            return relation;
        }
        List<McObTenant> all = listAllMcObTenants();
        relation.add(root);
        // The bound is re-read on each pass, so tenants added during the loop are expanded in
        // turn: with root A, B following A and C following B, pass 0 adds B, pass 1 adds C, and
        // pass 2 adds nothing and ends the loop.
        for (int i = 0; i < relation.size(); i++) {
            McTenantKey key = McTenantKey.keyOf(relation.get(i));
            // Only rows that name a primary can match, and a match means that row's primary key
            // equals the key of the tenant being expanded.
            all.stream().filter(t -> t.hasPrimaryInfo() && key.equals(McTenantKey.primaryKeyOf(t)))
                    .forEach(relation::add);
        }
        return relation;
    }

    /**
     * Follows primary links until a tenant names no primary or its primary row is missing,
     * returning the last tenant found. For example, C following B following A returns A, and if
     * B's row were absent it would return C; a null argument returns null.
     */
    public McObTenant findRootPrimaryTenant(McObTenant tenant) {
        McObTenant root = tenant;
        while (root != null && root.hasPrimaryInfo()) {
            McObTenant primary = getMcObTenant(root.getPrimaryTenantOcpClusterId(), root.getPrimaryTenantId());
            if (primary == null) {
                break;
            }
            root = primary;
        }
        return root;
    }

    public McObTenant findRootPrimaryTenant(String obClusterName, Long tenantId) {
        return findRootPrimaryTenant(getMcObTenant(obClusterName, tenantId));
    }

    /**
     * Each lookup returns the first matching row, or null when none matches.
     */
    public McObTenant getMcObTenant(Long ocpClusterId, Long tenantId) {
        return first(SELECT + " WHERE ocp_cluster_id = ? AND tenant_id = ?", ocpClusterId, tenantId);
    }

    public McObTenant getMcObTenant(String obClusterName, Long tenantId) {
        return first(SELECT + " WHERE cluster_name = ? AND tenant_id = ?", obClusterName, tenantId);
    }

    public McObTenant getMcObTenant(String obClusterName, String tenantName) {
        return first(SELECT + " WHERE cluster_name = ? AND tenant_name = ?", obClusterName, tenantName);
    }

    /**
     * Writes every listed column from the object, so fields left null overwrite stored values with
     * NULL; a null access-point list is stored as NULL instead of a JSON array.
     */
    public void saveMcObTenant(McObTenant t) {
        template.update("REPLACE INTO mc_ob_tenant (ocp_cluster_id, tenant_id, cluster_name, ob_tenant_id, tenant_name,"
                + " mode, role, service_name, service_name_status, primary_tenant_ocp_cluster_id, primary_tenant_id,"
                + " log_transport_mode, access_points_json) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                t.getOcpClusterId(), t.getTenantId(), t.getClusterName(), t.getObTenantId(), t.getTenantName(),
                name(t.getMode()), name(t.getRole()), t.getServiceName(), name(t.getServiceNameStatus()),
                t.getPrimaryTenantOcpClusterId(), t.getPrimaryTenantId(), name(t.getLogTransportMode()),
                t.getAccessPoints() == null ? null : JsonUtils.toJsonString(t.getAccessPoints()));
    }

    public void updateServiceName(Long ocpClusterId, Long tenantId, String serviceName, ServiceNameStatus status) {
        template.update("UPDATE mc_ob_tenant SET service_name = ?, service_name_status = ? WHERE ocp_cluster_id = ?"
                + " AND tenant_id = ?", serviceName, name(status), ocpClusterId, tenantId);
    }

    public void deleteAllMcObTenants() {
        template.update("DELETE FROM mc_ob_tenant");
    }

    /**
     * Issues one DELETE per id, so an empty list runs no statement.
     */
    public void deleteMcObTenants(Long ocpClusterId, List<Long> tenantIds) {
        tenantIds.forEach(id -> template.update("DELETE FROM mc_ob_tenant WHERE ocp_cluster_id = ? AND tenant_id = ?",
                ocpClusterId, id));
    }

    public void deleteMcObTenantsByOcpClusterId(Long ocpClusterId) {
        template.update("DELETE FROM mc_ob_tenant WHERE ocp_cluster_id = ?", ocpClusterId);
    }

    // the standby tenants of the OCP cluster's tenants no longer name a primary
    public void deletePrimaryInfoByPrimaryOcpClusterId(Long primaryOcpClusterId) {
        template.update("UPDATE mc_ob_tenant SET primary_tenant_ocp_cluster_id = NULL, primary_tenant_id = NULL"
                + " WHERE primary_tenant_ocp_cluster_id = ?", primaryOcpClusterId);
    }

    // takes the lock for this OCP cluster unless another one holds it
    public void lockTenant(Long ocpClusterId, String obClusterName, Long tenantId) {
        // The lock value is the caller's own OCP cluster id, and the condition also matches a row
        // this cluster already holds, so taking the lock again succeeds.
        int locked = template.update("UPDATE mc_ob_tenant SET locker_id = ? WHERE ocp_cluster_id = ?"
                + " AND cluster_name = ? AND tenant_id = ? AND (locker_id IS NULL OR locker_id = ?)", ocpClusterId,
                ocpClusterId, obClusterName, tenantId, ocpClusterId);
        // Zero rows covers both a lock held by another OCP cluster and a tenant row that does not
        // exist, and both raise OB_TENANT_IS_LOCKED.
        if (locked == 0) {
            throw new UnexpectedException(ErrorCodes.OB_TENANT_IS_LOCKED, obClusterName + ":" + tenantId);
        }
    }

    /**
     * Clears the lock only when this OCP cluster holds it; otherwise no row changes and no error
     * is raised.
     */
    public void unlockTenant(Long ocpClusterId, String obClusterName, Long tenantId) {
        template.update("UPDATE mc_ob_tenant SET locker_id = NULL WHERE ocp_cluster_id = ? AND cluster_name = ?"
                + " AND tenant_id = ? AND locker_id = ?", ocpClusterId, obClusterName, tenantId, ocpClusterId);
    }

    private McObTenant first(String sql, Object... args) {
        return template.query(sql, MAPPER, args).stream().findFirst().orElse(null);
    }

    /**
     * Stores enums by their constant name so the values can be read back by name, and maps null to
     * SQL NULL.
     */
    static String name(Enum<?> value) {
        return value == null ? null : value.name();
    }
}
