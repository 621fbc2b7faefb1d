/*
 * Precheck outcome for one tenant: its identity, protection mode and level, an overall valid flag
 * and the individual check results. Each PreCheckResult holds one code, message, warning flag and
 * message arguments.
 */
package com.veldevel.ocp.obops.tenant.model;

import com.veldevel.ocp.obsdk.operator.tenant.model.TenantProtectionLevel;
import com.veldevel.ocp.obsdk.operator.tenant.model.TenantProtectionMode;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
public class ObTenantPreCheckResult {
    private Long ocpClusterId;
    private String clusterName;
    private Long tenantId;
    private String name;
    /**
     * Set by the caller; it is not derived from checkResults here.
     */
    private boolean valid;
    private TenantProtectionMode protectionMode;
    private TenantProtectionLevel protectionLevel;
    private List<PreCheckResult> checkResults;

    /**
     * Also used by TestBackupStorageConfigResult for its failed checks.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class PreCheckResult {
        private String errorCode;
        private String errorMessage;
        private boolean warning;
        private Object[] args;
    }
}
