package com.veldevel.ocp.core.model.credential;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class ObJdbcSecret {
    private Long tenantId;
    private Long clusterId;
    private String clusterName;
    private String tenantName;
    private String username;
    private String password;
}
