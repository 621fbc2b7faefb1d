/*
 * Opens tenant accessors. The overloads differ in how the tenant is identified (by tenant name, by
 * tenant id within a cluster name, or by tenant id within a cluster id) and in whether credentials
 * are given. Each builds connect properties through the builder and then opens the accessor. Only
 * ConnectorInitFailedException is caught, and it is rethrown as UnexpectedException with the
 * tenant-connect-failed code and the tenant name. Builder errors, such as an unknown tenant or a
 * missing credential, propagate unchanged because they happen before the try block.
 */
package com.veldevel.ocp.ha.mc.operation.factory;

import com.veldevel.ocp.core.exception.UnexpectedException;
import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.ha.mc.McConnectPropertiesBuilder;
import com.veldevel.ocp.ha.mc.McObTenantAccessorFactory;
import com.veldevel.ocp.obsdk.accessor.ObAccessor;
import com.veldevel.ocp.obsdk.accessor.ObAccessors;
import com.veldevel.ocp.obsdk.connector.ConnectProperties;
import com.veldevel.ocp.obsdk.exception.ConnectorInitFailedException;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class McObTenantAccessorFactoryImpl implements McObTenantAccessorFactory {
    private final McConnectPropertiesBuilder connectPropertiesBuilder;

    public McObTenantAccessorFactoryImpl(McConnectPropertiesBuilder connectPropertiesBuilder) {
        this.connectPropertiesBuilder = connectPropertiesBuilder;
    }

    @Override
    public ObAccessor createObAccessor(String clusterName, String tenantName) {
        // With no credentials given, the builder uses the mode's super user and the stored tenant
        // password.
        ConnectProperties connectProperties = connectPropertiesBuilder.buildTenantConnectProperties(clusterName, tenantName);
        try {
            return ObAccessors.newObAccessor(connectProperties);
        } catch (ConnectorInitFailedException e) {
            log.error("[McObTenantAccessorFactory] create ob accessor failed, error message:{}", e.getMessage());
            // The tenant name in the error comes from the built properties, which the builder
            // filled from the tenant record.
            throw new UnexpectedException(ErrorCodes.OB_TENANT_CONNECT_FAILED, connectProperties.getTenantName());
        }
    }

    public ObAccessor createObAccessor(String clusterName, Long tenantId) {
        ConnectProperties connectProperties = connectPropertiesBuilder.buildTenantConnectProperties(clusterName, tenantId);
        try {
            return ObAccessors.newObAccessor(connectProperties);
        } catch (ConnectorInitFailedException e) {
            log.error("[McObTenantAccessorFactory] create ob accessor failed, error message:{}", e.getMessage());
            throw new UnexpectedException(ErrorCodes.OB_TENANT_CONNECT_FAILED, connectProperties.getTenantName());
        }
    }

    /**
     * The tenant is found by id within a cluster id rather than a cluster name.
     */
    @Override
    public ObAccessor createObAccessor(Long ocpClusterId, Long tenantId) {
        ConnectProperties connectProperties = connectPropertiesBuilder.buildTenantConnectProperties(ocpClusterId, tenantId);
        try {
            return ObAccessors.newObAccessor(connectProperties);
        } catch (ConnectorInitFailedException e) {
            log.error("[McObTenantAccessorFactory] create ob accessor failed, error message:{}", e.getMessage());
            throw new UnexpectedException(ErrorCodes.OB_TENANT_CONNECT_FAILED, connectProperties.getTenantName());
        }
    }

    /**
     * Explicit credentials. A null username or password falls back to the builder's defaults.
     */
    public ObAccessor createObAccessor(String clusterName, Long tenantId, String username, String password) {
        ConnectProperties connectProperties = connectPropertiesBuilder.buildTenantConnectProperties(clusterName,
            tenantId, username, password);
        try {
            return ObAccessors.newObAccessor(connectProperties);
        } catch (ConnectorInitFailedException e) {
            log.error("[McObTenantAccessorFactory] create ob accessor failed, error message:{}", e.getMessage());
            throw new UnexpectedException(ErrorCodes.OB_TENANT_CONNECT_FAILED, connectProperties.getTenantName());
        }
    }

    @Override
    public ObAccessor createObAccessor(Long ocpClusterId, Long tenantId, String username, String password) {
        ConnectProperties connectProperties = connectPropertiesBuilder.buildTenantConnectProperties(ocpClusterId,
            tenantId, username, password);
        try {
            return ObAccessors.newObAccessor(connectProperties);
        } catch (ConnectorInitFailedException e) {
            log.error("[McObTenantAccessorFactory] create ob accessor failed, error message:{}", e.getMessage());
            throw new UnexpectedException(ErrorCodes.OB_TENANT_CONNECT_FAILED, connectProperties.getTenantName());
        }
    }
}
