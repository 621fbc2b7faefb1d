package com.veldevel.ocp.service.task.business.mc.operation.ob;

import com.veldevel.ocp.core.mc.operation.model.McObTenant;
import com.veldevel.ocp.core.mc.operation.model.McTenantKey;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;
import com.veldevel.ocp.obsdk.operator.tenant.model.TenantProtectionMode;
import com.veldevel.ocp.service.task.business.tenant.AbstractStandbyCreateTask;

// the primary's synchronous standby: its access points and the read-only user, none when going down to maximum
// performance; after a switchover the primary is the promoted standby and its synchronous standby the former primary
public class McModifyTenantSyncDestTask extends AbstractStandbyCreateTask {

    @Override
    public Context run(Context context) {
        // Uses MC_PRIMARY_TENANT_KEY_ID when present, otherwise the standby's key, which after a
        // switchover names the new primary.
        McObTenant primary = mcTenant(key(context, context.contains(ContextKey.MC_PRIMARY_TENANT_KEY_ID)
                ? ContextKey.MC_PRIMARY_TENANT_KEY_ID : ContextKey.STANDBY_TENANT_MC_TENANT_KEY));
        McTenantKey standby = key(context, ContextKey.MC_SYNCHRONOUS_STANDBY_TENANT_KEY);
        // When the synchronous standby key is the primary itself, the former primary is meant:
        // this OCP cluster with PRIMARY_TENANT_ID.
        if (standby.equals(McTenantKey.keyOf(primary))) {
            standby = new McTenantKey(localKey(context).getOcpClusterId(),
                    Long.valueOf(context.get(ContextKey.PRIMARY_TENANT_ID)));
        }
        // Maximum performance clears the destination with null instead of naming a standby.
        boolean off = TenantProtectionMode.MAXIMUM_PERFORMANCE.getValue().equals(
                context.get(ContextKey.TARGET_PROTECTION_MODE));
        ob(primary).tenant().modifySyncStandbyDest(primary.getObTenantId(),
                off ? null : networkSource(context, mcTenant(standby)));
        return context;
    }

    @Override
    public String getName() {
        return "Modify tenant sync dest";
    }
}
