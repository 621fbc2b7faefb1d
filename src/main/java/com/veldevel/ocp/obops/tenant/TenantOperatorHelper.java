/*
 * Supports tenant creation and listing. It builds the task context for creating a standby tenant
 * and saves the standby's metadb row and super-user credential. It validates create-tenant inputs,
 * each check throwing on failure, and fills TenantInfo lists with live data read from OB. Metadb
 * access goes through TenantDaoManager, ClusterDaoManager and JdbcTemplate, and OB access through
 * per-cluster operators from McObClusterOperatorFactory.
 */
package com.veldevel.ocp.obops.tenant;

import com.veldevel.ocp.common.json.JsonUtils;
import com.veldevel.ocp.common.lang.function.Safety;
import com.veldevel.ocp.core.constant.ob.tenant.TenantMode;
import com.veldevel.ocp.core.constant.ob.tenant.TenantStatus;
import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.core.mc.OcpClusterManager;
import com.veldevel.ocp.core.mc.operation.IamOperationManagerImpl;
import com.veldevel.ocp.core.mc.operation.OcpMultiClusterOperationManagers;
import com.veldevel.ocp.core.mc.operation.model.McObTenant;
import com.veldevel.ocp.core.mc.operation.model.McTenantKey;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObClusterEntity;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObTenantEntity;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObZoneEntity;
import com.veldevel.ocp.core.model.credential.ObJdbcSecret;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;
import com.veldevel.ocp.core.util.ExceptionUtils;
import com.veldevel.ocp.ha.mc.McObClusterOperatorFactory;
import com.veldevel.ocp.obops.cluster.ClusterDaoManager;
import com.veldevel.ocp.obops.tenant.model.TenantInfo;
import com.veldevel.ocp.obops.tenant.param.CreateStandbyTenantParam;
import com.veldevel.ocp.obops.tenant.param.CreateTenantParam;
import com.veldevel.ocp.obsdk.operator.TenantOperator;
import com.veldevel.ocp.obsdk.operator.tenant.model.ObTenant;
import com.veldevel.ocp.obsdk.operator.tenant.model.TenantRole;

import jakarta.annotation.Resource;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.context.annotation.Lazy;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

@Component
public class TenantOperatorHelper {

    @Lazy
    @Resource
    private McObClusterOperatorFactory mcObClusterOperatorFactory;

    @Resource
    private TenantDaoManager tenantDaoManager;

    @Resource
    private ClusterDaoManager clusterDaoManager;

    /**
     * Lazy for the same reason; only needed when the primary encrypts.
     */
    @Lazy
    @Resource
    private OcpClusterManager ocpClusterManager;

    /**
     * Handed to IamOperationManagerImpl so credentials go to the same datasource as the tenant
     * rows.
     */
    @Resource
    private JdbcTemplate jdbcTemplate;

    // the primary's key and the param for the steps; TDE on the standby when its primary encrypts
    public Context buildCreateStandbyContext(Long clusterId, Long tenantId, CreateStandbyTenantParam param) {
        McTenantKey primaryKey = new McTenantKey(param.getPrimaryOcpClusterId(), param.getPrimaryTenantId());
        Context context = new Context();
        context.put(ContextKey.CLUSTER_ID, clusterId);
        context.put(ContextKey.TENANT_ID, tenantId);
        // The key goes in as a JSON string, so steps reading MC_PRIMARY_TENANT_KEY_ID must parse
        // it back into an McTenantKey.
        context.put(ContextKey.MC_PRIMARY_TENANT_KEY_ID, JsonUtils.toJsonString(primaryKey));
        context.put(ContextKey.TARGET_TENANT_STATUS, TenantStatus.NORMAL.name());
        context.put(ContextKey.CREATE_STANDBY_TENANT_PARAM_JSON, JsonUtils.toJsonString(param));
        // The primary is looked up by its own OCP cluster id, which can differ from the current
        // one, through the leader's operation manager.
        McObTenant primary = OcpMultiClusterOperationManagers.getLeaderMcObTenantOperationManager()
                .getMcObTenant(primaryKey.getOcpClusterId(), primaryKey.getTenantId());
        // A live read of tde_method from the primary's OB cluster by name; it throws if that
        // cluster cannot be reached, and no context is returned.
        String tdeMethod = mcObClusterOperatorFactory.createObOperator(primary.getClusterName()).tenant()
                .getTenantParameter(primary.getObTenantId(), "tde_method");
        // Null, empty and "none" all mean unencrypted, and nothing is added; any other value adds
        // both the method and the key list.
        if (StringUtils.isNotEmpty(tdeMethod) && !"none".equals(tdeMethod)) {
            context.put(ContextKey.TENANT_TDE_METHOD, tdeMethod);
            // The list holds one entry, the new standby's key under the current OCP cluster id, as
            // JSON.
            context.putList(ContextKey.MC_ENABLE_TDE_TENANT_KEYS, List.of(JsonUtils.toJsonString(
                    new McTenantKey(ocpClusterManager.getCurrentOcpClusterId(), tenantId))));
        }
        return context;
    }

    // OPERATING until created; its super user has the primary's password, as the standby has the primary's users
    public ObTenantEntity saveStandbyTenantInfo(CreateStandbyTenantParam param, ObClusterEntity standbyCluster,
            ObTenantEntity primaryEntity) {
        ObTenantEntity tenant = new ObTenantEntity();
        tenant.setClusterId(standbyCluster.getId());
        tenant.setName(param.getName());
        tenant.setMode(param.getMode());
        tenant.setRole(TenantRole.STANDBY);
        tenant.setStatus(TenantStatus.OPERATING);
        // Zones z1 and z2 give "FULL{1}@z1,FULL{1}@z2"; an empty zone list gives an empty string.
        tenant.setLocality(param.getZones().stream().map(zone -> "FULL{1}@" + zone.getName())
                .collect(Collectors.joining(",")));
        tenant.setLoadType(param.getLoadType());
        tenant.setLocked(false);
        tenant.setServiceName(param.getServiceName());
        tenant.setPrimaryZone(param.getPrimaryZone());
        // The entity is not given its id; only the returned value carries it.
        Long tenantId = tenantDaoManager.saveTenant(tenant);
        // Saved after the row so the credential can carry the new tenant id.
        new IamOperationManagerImpl(jdbcTemplate).saveObCredential(ObJdbcSecret.builder()
                .clusterId(standbyCluster.getId()).clusterName(standbyCluster.getName()).tenantId(tenantId)
                .tenantName(param.getName()).username(param.getMode().getSuperUser())
                .password(param.getPrimaryRootPassword()).build());
        // Read back rather than returning the local object, so the result comes from the cluster's
        // list with its cluster attached.
        return tenantDaoManager.nullSafeGetTenant(tenantId);
    }

    // no arbitration service is known for the clusters of this OCP cluster
    public void checkCreateTenantArbitration(Long clusterId, String tenantName,
            List<CreateTenantParam.ZoneParam> zones) {
        // Passes only when the cluster has an arbitration service; tenantName and zones are not
        // consulted.
        ExceptionUtils.illegalArgs(clusterDaoManager.nullSafeGetCluster(clusterId).getArbitrationService() != null,
                ErrorCodes.COMMON_ILLEGAL_ARGUMENT, "enableArbitration");
    }

    // named, each once
    public void checkCreateTenantParameters(TenantMode mode, List<CreateTenantParam.ParameterParam> parameters,
            String obFullVersion) {
        // A null list counts as empty and passes. Names are lower-cased, so "Max_Connections" and
        // "max_connections" count as duplicates, and a nameless entry maps to null and is
        // rejected.
        List<String> names = CollectionUtils.emptyIfNull(parameters).stream()
                .map(p -> StringUtils.lowerCase(p.getName())).collect(Collectors.toList());
        ExceptionUtils.illegalArgs(!names.contains(null) && new HashSet<>(names).size() == names.size(),
                ErrorCodes.COMMON_ILLEGAL_ARGUMENT, "parameters");
    }

    // RANDOM, or zones of the tenant in order of priority (a;b,c)
    public void checkCreateTenantPrimaryZone(List<String> zoneNames, String primaryZone) {
        // Null, empty or any-case RANDOM passes. Otherwise the value is split on ';' and ',', so
        // "z1;z2,z3" needs z1, z2 and z3 all in zoneNames, compared case-sensitively.
        ExceptionUtils.illegalArgs(StringUtils.isEmpty(primaryZone) || "RANDOM".equalsIgnoreCase(primaryZone)
                || zoneNames.containsAll(Arrays.asList(primaryZone.split("[;,]"))), ErrorCodes.COMMON_ILLEGAL_ARGUMENT,
                "primaryZone");
    }

    // a replica in each of distinct zones of the cluster
    public void checkCreateTenantReplica(Long clusterId, String tenantName, List<CreateTenantParam.ZoneParam> zones,
            ObTenantEntity primaryEntity) {
        List<String> names = zones.stream().map(CreateTenantParam.ZoneParam::getName).collect(Collectors.toList());
        Set<String> clusterZones = clusterDaoManager.nullSafeGetCluster(clusterId).getZones().stream()
                .map(ObZoneEntity::getName).collect(Collectors.toSet());
        // For cluster zones {z1,z2,z3}: [z1,z2] passes, [z1,z1] fails as a duplicate, [z4] fails
        // as unknown, and [] fails as empty. tenantName and primaryEntity are not consulted.
        ExceptionUtils.illegalArgs(!names.isEmpty() && new HashSet<>(names).size() == names.size()
                && clusterZones.containsAll(names), ErrorCodes.COMMON_ILLEGAL_ARGUMENT, "zones");
    }

    // as OB reports them; a tenant whose cluster can't be reached keeps none
    public void attachProtectionModeInfo(List<TenantInfo> tenants) {
        // Each tenant is wrapped on its own, so one failed read leaves the rest to be filled.
        tenants.forEach(tenant -> Safety.safeExecute(() -> {
            // Looked up by OB's tenant id, not the metadb id, with a new operator per tenant.
            ObTenant obTenant = tenantOperator(tenant).getTenant(tenant.getObTenantId());
            tenant.setProtectionMode(obTenant.getProtectionMode());
            tenant.setProtectionLevel(obTenant.getProtectionLevel());
        }));
    }

    public void attachStandbyLogRestoreInfo(List<TenantInfo> tenants) {
        // Tenants of any other role keep logRestoreSource unchanged.
        tenants.stream().filter(tenant -> tenant.getRole() == TenantRole.STANDBY).forEach(tenant -> Safety.safeExecute(
                () -> tenant.setLogRestoreSource(tenantOperator(tenant).getLogRestoreSource(tenant.getObTenantId()))));
    }

    private TenantOperator tenantOperator(TenantInfo tenant) {
        // The operator is chosen by cluster name alone.
        return mcObClusterOperatorFactory.createObOperator(tenant.getClusterName()).tenant();
    }
}
