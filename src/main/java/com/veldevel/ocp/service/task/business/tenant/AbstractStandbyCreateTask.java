package com.veldevel.ocp.service.task.business.tenant;

import com.veldevel.ocp.common.json.JsonUtils;
import com.veldevel.ocp.common.lang.function.Safety;
import com.veldevel.ocp.core.constant.ob.tenant.TenantMode;
import com.veldevel.ocp.core.exception.UnexpectedException;
import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.core.mc.operation.model.McObTenant;
import com.veldevel.ocp.core.mc.operation.model.McTenantKey;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObClusterEntity;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObTenantEntity;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;
import com.veldevel.ocp.core.util.BeanUtils;
import com.veldevel.ocp.ha.mc.McObClusterOperatorFactory;
import com.veldevel.ocp.ha.mc.McObTenantAccessorFactory;
import com.veldevel.ocp.ha.mc.operation.factory.McConnectPropertiesBuilderImpl;
import com.veldevel.ocp.obops.tenant.TenantDaoManager;
import com.veldevel.ocp.obops.tenant.param.CreateStandbyTenantParam;
import com.veldevel.ocp.obops.tenant.util.StandbyRecoveryDelayUtils;
import com.veldevel.ocp.obsdk.accessor.ObAccessor;
import com.veldevel.ocp.obsdk.accessor.ObAccessors;
import com.veldevel.ocp.obsdk.accessor.StandbyAccessor;
import com.veldevel.ocp.obsdk.accessor.standby.model.ChangeLogRestoreSourceInput;
import com.veldevel.ocp.obsdk.connector.ObServerAddr;
import com.veldevel.ocp.obsdk.enums.CompatibilityMode;
import com.veldevel.ocp.obsdk.operator.ObOperator;
import com.veldevel.ocp.obsdk.operator.tenant.model.ObTenant;
import com.veldevel.ocp.service.credential.CredentialService;
import com.veldevel.ocp.service.ob.obsdk.factory.SystemObOperatorFactory;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Base of the steps that create a standby tenant (TENANT_ID, in this OCP cluster) for a primary that may be
 * managed by another OCP cluster, and of the steps they share with the other standby flows.
 */
public abstract class AbstractStandbyCreateTask extends AbstractStandbyOperateTask {
    protected static final String STANDBY_RO_USER = "STANDBYRO";
    protected static final String ARBITRATION = "enable_arbitration_service";

    @Override
    public abstract Context run(Context context);

    /**
     * TENANT_ID is a string in the context; an absent or non-numeric value throws before the
     * lookup.
     */
    protected static ObTenantEntity tenant(Context context) {
        return BeanUtils.getBean(TenantDaoManager.class).nullSafeGetTenant(Long.valueOf(context.get(ContextKey.TENANT_ID)));
    }

    /**
     * Parsed again on each call; nothing is cached here.
     */
    protected static CreateStandbyTenantParam param(Context context) {
        return JsonUtils.fromJson(context.get(ContextKey.CREATE_STANDBY_TENANT_PARAM_JSON), CreateStandbyTenantParam.class);
    }

    // root of the sys tenant of the tenant's OB cluster in this OCP cluster
    protected static ObOperator ob(ObTenantEntity tenant) {
        return BeanUtils.getBean(SystemObOperatorFactory.class).createObOperator(tenant.getClusterId());
    }

    // root of the sys tenant of the tenant's OB cluster, managed by any OCP cluster of the group
    protected static ObOperator ob(McObTenant tenant) {
        return BeanUtils.getBean(McObClusterOperatorFactory.class).createObOperator(tenant.getClusterName());
    }

    protected static String poolName(ObTenantEntity tenant) {
        // Example: tenant t1 gets the pool t1_pool.
        return tenant.getName() + "_pool";
    }

    // the tenant's super user, through the servers of its cluster: it has no mc record before it is created
    protected static ObAccessor localAccessor(ObTenantEntity tenant) {
        ObClusterEntity cluster = tenant.getObCluster();
        // Always the MySQL super user and MySQL mode, whatever the tenant's own mode.
        String user = TenantMode.MYSQL.getSuperUser();
        CredentialService credentialService = BeanUtils.getBean(CredentialService.class);
        return ObAccessors.newObAccessor(new McConnectPropertiesBuilderImpl(credentialService)
                .buildTenantConnectProperties(cluster.getName(), tenant.getName(), user, cluster.getServers().stream()
                        .map(server -> new ObServerAddr(server.getIp(), server.getSqlPort())).collect(Collectors.toList()),
                        CompatibilityMode.MYSQL, credentialService.acquireObPassword(cluster.getName(), tenant.getName(), user)));
    }

    // the standby's record for the leader, following the primary of the flow
    protected static McObTenant newMcTenant(Context context, ObTenantEntity tenant) {
        CreateStandbyTenantParam param = param(context);
        McTenantKey primary = key(context, ContextKey.MC_PRIMARY_TENANT_KEY_ID);
        // The standby's record belongs to the local key's OCP cluster; the primary fields point at
        // the primary key, which may be in another OCP cluster.
        McObTenant standby = McObTenant.fromEntity(tenant, localKey(context).getOcpClusterId());
        standby.setMode(param.getMode());
        standby.setPrimaryTenantOcpClusterId(primary.getOcpClusterId());
        standby.setPrimaryTenantId(primary.getTenantId());
        standby.setLogTransportMode(param.getLogTransportMode());
        return standby;
    }

    // a standby's accessor: through its mc record, or through its cluster's servers while it is being created here
    protected static StandbyAccessor targetAccessor(McTenantKey key) {
        // Without an mc record, the key's tenant id must be a tenant id of this OCP cluster.
        return mcTenant(key) != null ? standbyAccessor(key)
                : localAccessor(BeanUtils.getBean(TenantDaoManager.class).nullSafeGetTenant(key.getTenantId())).standby();
    }

    // the OB tenant id and role, as OB reports the tenant of that name
    protected static ObTenantEntity recordObTenant(ObTenantEntity tenant) {
        // Looked up by name, so the OB tenant must already exist under that name; the entity is
        // changed in place and saved.
        ObTenant obTenant = ob(tenant).tenant().getTenant(tenant.getName());
        tenant.setObTenantId(obTenant.getTenantId());
        tenant.setRole(obTenant.getTenantRole());
        BeanUtils.getBean(TenantDaoManager.class).updateObTenantInfo(tenant);
        return tenant;
    }

    // the tenants serving logs over the network in the flow: the sources of its restore targets, and its primary
    protected static List<McTenantKey> logSources(Context context) {
        // Restore-target sources first, then the primary; a key equal to an earlier one is listed
        // once.
        Set<McTenantKey> sources = new LinkedHashSet<>();
        // Either key may be absent; with neither the list is empty.
        if (context.contains(ContextKey.MC_TENANT_KEY_RESTORE_TARGET_MAP_JSON)) {
            // Only the map's values, the sources, are kept; its keys are dropped.
            sources.addAll(JsonUtils.fromJsonMap(context.get(ContextKey.MC_TENANT_KEY_RESTORE_TARGET_MAP_JSON),
                    McTenantKey.class).values());
        }
        if (context.contains(ContextKey.MC_PRIMARY_TENANT_KEY_ID)) {
            sources.add(key(context, ContextKey.MC_PRIMARY_TENANT_KEY_ID));
        }
        // List.copyOf rejects null, so a null source in the map throws here; the result is
        // unmodifiable.
        return List.copyOf(sources);
    }

    // the source's access points, signed in as the read-only user of the context
    protected static ChangeLogRestoreSourceInput networkSource(Context context, McObTenant source) {
        // The access point is read through the source's own OCP cluster, not this one.
        return StandbyRecoveryDelayUtils.buildNetworkChangeInput(source.getTenantName(),
                context.get(ContextKey.STANDBY_TENANT_READONLY_USERNAME),
                context.get(ContextKey.STANDBY_TENANT_READONLY_PASSWORD),
                BeanUtils.getBean(McObTenantAccessorFactory.class).createObAccessor(source.getOcpClusterId(),
                        source.getTenantId()).standby().getTenantAccessPoint());
    }

    // the parameters asked for of the types given, on the standby
    protected static void applyParameters(Context context, Predicate<String> type) {
        ObTenantEntity tenant = tenant(context);
        // With no parameters asked for nothing is applied; a new operator is created for each
        // parameter.
        CollectionUtils.emptyIfNull(param(context).getParameters()).stream().filter(p -> type.test(p.getType()))
                .forEach(p -> ob(tenant).tenant().setTenantParameter(tenant.getObTenantId(), p.getName(), p.getValue()));
    }

    // polls each second, failing with that error when the step's time is up; a failed poll counts as not yet
    protected void waitUntil(Supplier<Boolean> condition, ErrorCodes errorCode, Object... args) {
        // The default timeout is taken as seconds: 600 gives a deadline 600,000 ms ahead.
        long deadline = System.currentTimeMillis() + getDefaultTimeout() * 1000L;
        while (!Safety.safeExecute(condition).orElse(false)) {
            // The deadline is tested only after a failed check, so the condition always gets one
            // check past it before the error.
            if (System.currentTimeMillis() > deadline) {
                throw new UnexpectedException(errorCode, args);
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps the interruption as the cause.
                Thread.currentThread().interrupt();
                throw new UnexpectedException(e, errorCode, args);
            }
        }
    }
}
