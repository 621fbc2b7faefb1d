/*
 * Creates STANDBY_RO_USER on the root primary tenant traced from the first log source, saves its
 * password through the IAM manager of that root's OCP cluster, and puts user and password in the
 * context for later steps.
 */
package com.veldevel.ocp.service.task.business.mc.operation.ob;

import com.veldevel.ocp.core.mc.operation.IamOperationManager;
import com.veldevel.ocp.core.mc.operation.OcpMultiClusterOperationManagers;
import com.veldevel.ocp.core.mc.operation.model.McObTenant;
import com.veldevel.ocp.core.model.credential.ObJdbcSecret;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;
import com.veldevel.ocp.core.util.BeanUtils;
import com.veldevel.ocp.ha.mc.McObTenantAccessorFactory;
import com.veldevel.ocp.service.task.business.tenant.AbstractStandbyCreateTask;

import java.util.UUID;

// STANDBYRO on the root primary of the relation, whence its logs bring it to the standbys that serve logs; with the
// password asked for, else the stored one, else a new one; stored under the root primary and put in the context
public class McCreateStandbyTenantUserTask extends AbstractStandbyCreateTask {

    @Override
    public Context run(Context context) {
        // Only the first log source is used; the root primary found from it hosts the user.
        McObTenant root = OcpMultiClusterOperationManagers.getMcObTenantOperationManagerPreferLeader()
                .findRootPrimaryTenant(mcTenant(logSources(context).get(0)));
        IamOperationManager iam = OcpMultiClusterOperationManagers.getIamOperationManager(root.getOcpClusterId());
        // Order of choice: the context's password, then the stored one, then a fresh 32-character
        // hex string from a random UUID with its 4 dashes removed.
        String password = context.contains(ContextKey.STANDBY_TENANT_READONLY_PASSWORD)
                ? context.get(ContextKey.STANDBY_TENANT_READONLY_PASSWORD)
                : iam.acquireTenantPassword(root.getClusterName(), root.getTenantName(), STANDBY_RO_USER)
                        .orElseGet(() -> UUID.randomUUID().toString().replace("-", ""));
        // If createUser throws, nothing is stored and the context keeps no new keys.
        BeanUtils.getBean(McObTenantAccessorFactory.class).createObAccessor(root.getOcpClusterId(), root.getTenantId())
                .user().createUser(STANDBY_RO_USER, password);
        // The secret's cluster id is the OCP-side id of the primary multi-cluster record bearing
        // the root's cluster name, read from the leader.
        iam.saveObCredential(ObJdbcSecret.builder().tenantId(root.getTenantId())
                .clusterId(OcpMultiClusterOperationManagers.getLeaderMcObClusterOperationManager()
                        .getPrimaryMcObClusterByName(root.getClusterName()).getOcpObClusterId())
                .clusterName(root.getClusterName()).tenantName(root.getTenantName()).username(STANDBY_RO_USER)
                .password(password).build());
        context.put(ContextKey.STANDBY_TENANT_READONLY_USERNAME, STANDBY_RO_USER);
        // If this step runs again with this context, the first branch above reuses this same
        // password.
        context.put(ContextKey.STANDBY_TENANT_READONLY_PASSWORD, password);
        return context;
    }

    @Override
    public String getName() {
        return "Create standby tenant user";
    }
}
