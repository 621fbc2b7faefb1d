/*
 * Builds direct-connection properties for a cluster's sys tenant or for an ordinary tenant. Sys
 * connections take their password from the credential service and always use MySQL compatibility.
 * Tenant connections first load the tenant record through the leader-preferring tenant manager.
 * They then go through one private overload, which defaults the username to the mode's super user
 * and the password to the tenant's stored credential. Every path ends in the public six-argument
 * builder, which fills in the connection fields.
 */
package com.veldevel.ocp.ha.mc.operation.factory;

import com.veldevel.ocp.core.constant.ob.tenant.TenantMode;
import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.core.mc.operation.IamOperationManager;
import com.veldevel.ocp.core.mc.operation.McObTenantOperationManager;
import com.veldevel.ocp.core.mc.operation.OcpMultiClusterOperationManagers;
import com.veldevel.ocp.core.mc.operation.model.McObTenant;
import com.veldevel.ocp.core.util.ExceptionUtils;
import com.veldevel.ocp.ha.mc.McConnectPropertiesBuilder;
import com.veldevel.ocp.obsdk.connector.ConnectProperties;
import com.veldevel.ocp.obsdk.connector.ConnectionMode;
import com.veldevel.ocp.obsdk.connector.ObServerAddr;
import com.veldevel.ocp.obsdk.enums.CompatibilityMode;
import com.veldevel.ocp.service.credential.CredentialService;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class McConnectPropertiesBuilderImpl implements McConnectPropertiesBuilder {
    /**
     * Used only to read sys-tenant passwords.
     */
    private final CredentialService credentialService;

    public McConnectPropertiesBuilderImpl(CredentialService credentialService) {
        this.credentialService = credentialService;
    }


    @Override
    public ConnectProperties buildSysConnectProperties(String clusterName, String username,
        List<ObServerAddr> obServerAddrList) {
        // The password is fetched here, and the password-taking overload finishes the build.
        String password = acquireSysPassword(clusterName, username);
        return buildSysConnectProperties(clusterName, username, obServerAddrList, password);
    }


    @Override
    public ConnectProperties buildSysConnectProperties(String clusterName, String username,
        List<ObServerAddr> obServerAddrList, String password) {
        // The sys tenant is always opened in MySQL compatibility mode.
        return buildTenantConnectProperties(clusterName, "sys", username, obServerAddrList,
            CompatibilityMode.MYSQL, password);
    }

    public ConnectProperties buildTenantConnectProperties(String clusterName, String tenantName, String username,
        List<ObServerAddr> obServerAddrList, CompatibilityMode mode, String password) {
        // DIRECT mode means the connection goes to the given server addresses as listed.
        return ConnectProperties.builder()
            .clusterName(clusterName)
            .compatibilityMode(mode)
            .connectionMode(ConnectionMode.DIRECT)
            .obsAddrList(obServerAddrList)
            .tenantName(tenantName)
            .username(username)
            .password(password)
            .build();
    }

    @Override
    public ConnectProperties buildTenantConnectProperties(String clusterName, String tenantName) {
        McObTenantOperationManager tenantOperationManager =
            OcpMultiClusterOperationManagers.getMcObTenantOperationManagerPreferLeader();
        McObTenant mcObTenant = tenantOperationManager.getMcObTenant(clusterName, tenantName);
        // Passes the mode's super user and a null password, so the password is read from the
        // stored credentials.
        return buildTenantConnectProperties(mcObTenant, mcObTenant.getMode().getSuperUser(), null);
    }

    @Override
    public ConnectProperties buildTenantConnectProperties(String clusterName, Long tenantId) {
        McObTenantOperationManager tenantOperationManager =
            OcpMultiClusterOperationManagers.getMcObTenantOperationManagerPreferLeader();
        McObTenant mcObTenant = tenantOperationManager.getMcObTenant(clusterName, tenantId);
        return buildTenantConnectProperties(mcObTenant, mcObTenant.getMode().getSuperUser(), null);
    }

    @Override
    public ConnectProperties buildTenantConnectProperties(Long ocpClusterId, Long tenantId) {
        McObTenantOperationManager tenantOperationManager =
            OcpMultiClusterOperationManagers.getMcObTenantOperationManagerPreferLeader();
        McObTenant mcObTenant = tenantOperationManager.getMcObTenant(ocpClusterId, tenantId);
        return buildTenantConnectProperties(mcObTenant, mcObTenant.getMode().getSuperUser(), null);
    }

    @Override
    public ConnectProperties buildTenantConnectProperties(String clusterName, Long tenantId, String username, String password) {
        McObTenantOperationManager tenantOperationManager =
            OcpMultiClusterOperationManagers.getMcObTenantOperationManagerPreferLeader();
        McObTenant mcObTenant = tenantOperationManager.getMcObTenant(clusterName, tenantId);
        return buildTenantConnectProperties(mcObTenant, username, password);
    }

    @Override
    public ConnectProperties buildTenantConnectProperties(Long ocpClusterId, Long tenantId, String username,
        String password) {
        McObTenantOperationManager tenantOperationManager =
            OcpMultiClusterOperationManagers.getMcObTenantOperationManagerPreferLeader();
        McObTenant mcObTenant = tenantOperationManager.getMcObTenant(ocpClusterId, tenantId);
        return buildTenantConnectProperties(mcObTenant, username, password);
    }


    private ConnectProperties buildTenantConnectProperties(McObTenant tenant, String username, String password) {
        // The IAM manager is picked by the tenant's own cluster id. The stored password is
        // therefore read from the cluster that owns the tenant.
        IamOperationManager iamOperationManager = OcpMultiClusterOperationManagers.getIamOperationManager(tenant.getOcpClusterId());
        TenantMode mode = tenant.getMode();
        String clusterName = tenant.getClusterName();
        String tenantName = tenant.getTenantName();
        // fall back to the tenant mode's super user and the stored credential
        if (username == null) {
            username = mode.getSuperUser();
        }
        if (password == null) {
            // An empty Optional becomes null here, and the require check below rejects it.
            password = iamOperationManager.acquireTenantPassword(clusterName, tenantName, username).orElse(null);
        }
        // Throws the credential-not-found error, naming the tenant, when neither the caller nor
        // the store supplied a password.
        ExceptionUtils.require(password != null, ErrorCodes.MC_STANDBY_TENANT_CREDENTIAL_NOT_FOUND, tenantName);
        // The tenant's access points become the server list. The compatibility mode is chosen by
        // the TenantMode enum name, so each mode name must be a valid CompatibilityMode value.
        return buildTenantConnectProperties(clusterName, tenantName, username, tenant.getAccessPoints(),
            CompatibilityMode.fromValue(mode.name()), password);
    }


    private String acquireSysPassword(String clusterName, String username) {
        // The tenant is fixed to "sys", so only sys-tenant credentials are read here.
        return credentialService.acquireObPassword(clusterName, "sys", username);
    }
}
