/*
 * Tenant backup info response holding only the recoverable-info aggregation.
 */
package com.veldevel.ocp.backup.model.dto.response;

import com.veldevel.ocp.backup.model.ObRecoverableInfoAggregation;

import lombok.Data;

@Data
public class ObTenantBackupInfo {
    private ObRecoverableInfoAggregation obRecoverableInfoAggregation;
}
