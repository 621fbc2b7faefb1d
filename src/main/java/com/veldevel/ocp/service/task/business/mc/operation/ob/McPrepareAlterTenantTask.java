/*
 * Resolves the tenant key of this split run and looks the tenant up through the operation manager
 * of that key's OCP cluster. Only after that does it write OPERATING as the status, so a missing
 * tenant stops the step before any write.
 */
package com.veldevel.ocp.service.task.business.mc.operation.ob;

import com.veldevel.ocp.core.constant.ob.tenant.TenantStatus;
import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.core.mc.operation.ObTenantOperationManager;
import com.veldevel.ocp.core.mc.operation.model.McTenantKey;
import com.veldevel.ocp.core.metadb.repo.ob.entity.ObTenantEntity;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;
import com.veldevel.ocp.core.util.ExceptionUtils;
import com.veldevel.ocp.service.task.business.tenant.AbstractStandbyOperateTask;

// split by MC_TENANT_KEY_IDS: the tenant is in its OCP cluster's metadb, and OPERATING
public class McPrepareAlterTenantTask extends AbstractStandbyOperateTask {

    @Override
    public Context run(Context context) {
        McTenantKey key = key(context, ContextKey.MC_TENANT_KEY_IDS);
        ObTenantOperationManager manager = tenantManager(key);
        // A null lookup fails the step with COMMON_NOT_FOUND, naming the entity type and the
        // formatted key.
        ExceptionUtils.notFound(manager.getObTenant(key.getTenantId()) != null, ErrorCodes.COMMON_NOT_FOUND,
                ObTenantEntity.class, key.format());
        manager.updateTenantStatus(key.getTenantId(), TenantStatus.OPERATING);
        return context;
    }

    @Override
    public String getName() {
        return "Prepare alter tenant";
    }
}
