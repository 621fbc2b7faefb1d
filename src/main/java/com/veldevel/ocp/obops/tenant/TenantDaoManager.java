/*
 * Reads and writes rows of the ob_tenant table through a Spring JdbcTemplate. Lookups and updates
 * go by the metadb id, and inserts hand back the generated id. A single tenant is not mapped
 * straight from its row: its cluster id is read, and the entity is then taken from that cluster's
 * tenant list in ClusterDaoManager.
 */
package com.veldevel.ocp.obops.tenant;

import com.veldevel.ocp.core.constant.ob.tenant.TenantStatus;
import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObTenantEntity;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObTenantOverview;
import com.veldevel.ocp.core.util.ExceptionUtils;
import com.veldevel.ocp.obops.cluster.ClusterDaoManager;

import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;
import org.springframework.stereotype.Service;

/**
 * The tenants of the OB clusters this OCP cluster manages, read from its own metadb (ob_tenant).
 */
@Service
public class TenantDaoManager {

    @Autowired
    private JdbcTemplate jdbcTemplate;
    /**
     * Used only to resolve a single tenant through its cluster's tenant list.
     */
    @Autowired
    private ClusterDaoManager clusterDaoManager;

    public List<ObTenantOverview> listAllTenantOverview() {
        // BeanPropertyRowMapper matches columns to properties by name, so cluster_id fills
        // clusterId; columns with no matching property are skipped.
        return jdbcTemplate.query("SELECT * FROM ob_tenant", new BeanPropertyRowMapper<>(ObTenantOverview.class));
    }

    // the tenant as listed by its cluster, so getObCluster() is set
    public ObTenantEntity nullSafeGetTenant(Long tenantId) {
        // An unknown id gives an empty list, and notFound throws before get(0) can be reached.
        List<Long> clusterIds = jdbcTemplate.queryForList("SELECT cluster_id FROM ob_tenant WHERE id = ?", Long.class,
                tenantId);
        ExceptionUtils.notFound(!clusterIds.isEmpty(), ErrorCodes.COMMON_NOT_FOUND, ObTenantEntity.class, tenantId);
        // orElseThrow raises NoSuchElementException when the row exists but the cluster's list
        // lacks this id; ids are compared by value with equals.
        return clusterDaoManager.nullSafeGetCluster(clusterIds.get(0)).getTenants().stream()
                .filter(t -> t.getId().equals(tenantId)).findFirst().orElseThrow();
    }

    public boolean isTenantNotExist(Long clusterId, String tenantName) {
        // COUNT(*) always returns exactly one row, so queryForObject never fails for lack of a
        // match; the result is true only when the count is 0.
        return jdbcTemplate.queryForObject("SELECT COUNT(*) FROM ob_tenant WHERE cluster_id = ? AND name = ?",
                Integer.class, clusterId, tenantName) == 0;
    }

    public void updateStatus(Long tenantId, TenantStatus status) {
        // The enum is stored by name; an unknown id updates no row and raises nothing.
        jdbcTemplate.update("UPDATE ob_tenant SET status = ? WHERE id = ?", status.name(), tenantId);
    }

    // returns its id
    public Long saveTenant(ObTenantEntity t) {
        KeyHolder keyHolder = new GeneratedKeyHolder();
        jdbcTemplate.update(connection -> {
            // RETURN_GENERATED_KEYS lets keyHolder receive the auto-assigned id; the ten
            // placeholders follow the column list in order.
            PreparedStatement statement = connection.prepareStatement("INSERT INTO ob_tenant (cluster_id, name, mode,"
                    + " role, status, locality, load_type, locked, service_name, primary_zone) VALUES (?, ?, ?, ?, ?,"
                    + " ?, ?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS);
            // The order must match the column list exactly; mode, role and status are stored by
            // enum name, so those three must be non-null.
            Object[] values = {t.getClusterId(), t.getName(), t.getMode().name(), t.getRole().name(),
                    t.getStatus().name(), t.getLocality(), t.getLoadType(), t.getLocked(), t.getServiceName(),
                    t.getPrimaryZone()};
            for (int i = 0; i < values.length; i++) {
                // JDBC parameter indexes start at 1, hence i + 1.
                statement.setObject(i + 1, values[i]);
            }
            return statement;
        }, keyHolder);
        // The one generated key is the new row's id.
        return keyHolder.getKey().longValue();
    }

    // what OB reports of the tenant
    public void updateObTenantInfo(ObTenantEntity t) {
        // Only these three columns change; role is written by enum name.
        jdbcTemplate.update("UPDATE ob_tenant SET ob_tenant_id = ?, role = ?, data_disk_quota = ? WHERE id = ?",
                t.getObTenantId(), t.getRole().name(), t.getDataDiskQuota(), t.getId());
    }
}
