/*
 * View of one tenant for listing. It holds metadb fields, cluster details, summaries of its
 * primary and standbys, and log backup info. logRestoreSource, protectionMode and protectionLevel
 * are filled afterwards by TenantOperatorHelper from live OB data. They stay null when that read
 * fails, and logRestoreSource also stays null for a tenant that is not a standby.
 */
package com.veldevel.ocp.obops.tenant.model;

import com.veldevel.ocp.core.common.OcpClusterView;
import com.veldevel.ocp.core.constant.ob.cluster.ObClusterType;
import com.veldevel.ocp.core.constant.ob.tenant.TenantMode;
import com.veldevel.ocp.core.constant.ob.tenant.TenantStatus;
import com.veldevel.ocp.obsdk.accessor.standby.model.LogTransportMode;
import com.veldevel.ocp.obsdk.accessor.standby.model.ObLogRestoreSource;
import com.veldevel.ocp.obsdk.operator.tenant.model.TenantProtectionLevel;
import com.veldevel.ocp.obsdk.operator.tenant.model.TenantProtectionMode;
import com.veldevel.ocp.obsdk.operator.tenant.model.TenantRole;

import java.util.List;

import lombok.Data;

@Data
public class TenantInfo {
    private Long id;
    private String name;
    /**
     * OB's own tenant id, used for calls to OB; id is the metadb id.
     */
    private Long obTenantId;
    private TenantRole role;
    private TenantMode mode;
    private TenantStatus status;
    private LogTransportMode logTransportMode;
    private OcpClusterView ocpClusterView;
    private Long clusterId;
    private String clusterName;
    private ObClusterType clusterType;
    private Long obClusterId;
    private String obVersion;
    private BasicTenant basicPrimaryTenant;
    private List<BasicTenant> basicStandbyTenantList;
    private LogBackupInfo logBackupInfo;
    private ObLogRestoreSource logRestoreSource;
    private TenantProtectionMode protectionMode;
    private TenantProtectionLevel protectionLevel;
}
