/*
 * Reads and copies OB credentials, through IamOperationManagerImpl and through plain SQL on the
 * same JdbcTemplate. Each call builds a new IAM manager, so no state is kept between calls.
 */
package com.veldevel.ocp.service.credential;

import com.veldevel.ocp.core.mc.operation.IamOperationManagerImpl;
import com.veldevel.ocp.core.model.credential.Credential;
import com.veldevel.ocp.core.model.credential.ObJdbcSecret;
import com.veldevel.ocp.service.credential.param.SearchCredentialParam;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * The credentials of this OCP cluster's metadb.
 */
@Service
public class CredentialService {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    public List<Credential> listCredentials(SearchCredentialParam param) {
        // The target type is fixed to OB, and the three search fields are passed on as given, with
        // filtering left to the IAM manager.
        return iam().listCredentials("OB", param.getObClusterName(), param.getTenantName(), param.getUsername())
            .stream().map(e -> {
                Credential credential = new Credential();
                // Each row becomes a Credential that holds only its OB JDBC secret, password
                // included.
                credential.setObJdbcSecret(ObJdbcSecret.builder().clusterId(e.getClusterId())
                    .clusterName(e.getClusterName()).tenantId(e.getTenantId()).tenantName(e.getTenantName())
                    .username(e.getUsername()).password(e.getPassword()).build());
                return credential;
            }).collect(Collectors.toList());
    }

    // null when not stored
    public String acquireObPassword(String clusterName, String tenantName, String username) {
        return iam().acquireTenantPassword(clusterName, tenantName, username).orElse(null);
    }

    // the OB credentials of a cluster, also under its new name
    public void copyObCredentials(String clusterName, String newClusterName) {
        // Copies every OB row of the old name with cluster_name replaced. INSERT IGNORE makes
        // MySQL skip a row that would duplicate a unique key instead of failing. The rows under
        // the old name stay in place.
        jdbcTemplate.update("INSERT IGNORE INTO credential (target_type, cluster_id, cluster_name, tenant_id,"
            + " tenant_name, username, password) SELECT target_type, cluster_id, ?, tenant_id, tenant_name, username,"
            + " password FROM credential WHERE target_type = 'OB' AND cluster_name = ?", newClusterName, clusterName);
    }

    /**
     * Builds a new manager on every call, over the shared JdbcTemplate.
     */
    private IamOperationManagerImpl iam() {
        return new IamOperationManagerImpl(jdbcTemplate);
    }
}
