/*
 * Backup storage settings with host ids and an OB version, created through the static factory
 * physical taking all three.
 */
package com.veldevel.ocp.backup.model;

import com.veldevel.ocp.backup.model.dto.ObBackupStorageBaseInfo;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor(staticName = "physical")
public class RemoteBackupStorageConnectInfo {
    private ObBackupStorageBaseInfo storageBaseInfo;
    private List<Long> hostIds;
    private String obVersion;
}
