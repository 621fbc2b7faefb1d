/*
 * Request form of backup storage settings. BackupConfig.fromParam converts it to a BackupConfig,
 * and fromBackupConfig converts back.
 */
package com.veldevel.ocp.obops.tenant.param;

import com.veldevel.backup.core.enums.BackupStorageType;
import com.veldevel.ocp.obops.tenant.model.BackupAdvancedConfigModel;
import com.veldevel.ocp.obops.tenant.model.BackupConfig;
import com.veldevel.ocp.obops.tenant.model.ObjectStorageSecretModel;

import java.util.List;

import lombok.Data;

import org.springframework.beans.BeanUtils;

@Data
public class BackupConfigParam {
    private BackupStorageType backupStorageType;
    private String storageUrl;
    private String dataBackupUrl;
    private String logBackupUrl;
    private boolean useCustomStorage;
    private ObjectStorageSecretModel ossSecretModel;
    private List<BackupAdvancedConfigModel> advancedConfigList;

    public static BackupConfigParam fromBackupConfig(BackupConfig config) {
        BackupConfigParam param = new BackupConfigParam();
        // BackupConfig's fromBackupStrategy has no field here and is lost; config must be
        // non-null, unlike in BackupConfig.fromParam.
        BeanUtils.copyProperties(config, param);
        return param;
    }
}
