/*
 * Looks up and saves stored credentials of OB clusters, tenants and OBProxy clusters; each
 * Optional is empty when no row matches.
 */
package com.veldevel.ocp.core.mc.operation;

import com.veldevel.ocp.core.metadb.repo.credential.CredentialEntity;
import com.veldevel.ocp.core.model.credential.ObJdbcSecret;

import java.util.Optional;

public interface IamOperationManager {

    Optional<CredentialEntity> getObCredential(String clusterName, String tenantName, String username);

    Optional<String> acquireObProxyPassword(String obproxyClusterName);

    Optional<String> acquireTenantPassword(String clusterName, String tenantName, String username);

    void saveObCredential(ObJdbcSecret secret);
}
