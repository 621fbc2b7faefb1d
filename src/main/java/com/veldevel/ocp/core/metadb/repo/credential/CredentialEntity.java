package com.veldevel.ocp.core.metadb.repo.credential;

import lombok.Data;

/**
 * A row of the credential table: the password OCP keeps for a user of an OB tenant (target type
 * OB) or for root@proxysys of an OBProxy cluster (OBPROXY, no tenant).
 */
@Data
public class CredentialEntity {
    private Long id;
    private String targetType;
    private Long clusterId;
    private String clusterName;
    /**
     * Null on OBPROXY rows.
     */
    private Long tenantId;
    private String tenantName;
    private String username;
    private String password;
}
