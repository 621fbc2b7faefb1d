/*
 * Result of checking a primary tenant: log backup state, data and log backup storage, whether the
 * storage is reachable and a restore possible, resource pools, locality, read-only user status and
 * load type. The boxed Boolean fields stay null when unset.
 */
package com.veldevel.ocp.obops.tenant.model;

import com.veldevel.ocp.obops.tenant.constants.StandbyROUserStatus;

import java.util.List;

import lombok.Data;

@Data
public class CheckPrimaryTenantResult {
    private Long ocpClusterId;
    private Long tenantId;
    private Boolean logBackupOn;
    private Boolean logComplete;
    private String logStorageMode;
    private BackupStorageInfo backupStorageBaseInfo;
    private BackupStorageInfo logBackupStorageBaseInfo;
    private Boolean canVisitPrimaryBackupStorage;
    private Boolean canRestoreTenant;
    private List<ResourcePool> resourcePoolList;
    private String locality;
    private StandbyROUserStatus standbyROUserStatus;
    private String loadType;
    private String jvmEnvStatus;
}
