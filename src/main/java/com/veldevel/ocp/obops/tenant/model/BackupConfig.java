/*
 * Backup storage settings for a tenant, built from a BackupConfigParam, with getters that give
 * each URL without its query string. Unknown JSON properties are ignored when it is read.
 */
package com.veldevel.ocp.obops.tenant.model;

import com.veldevel.backup.core.enums.BackupStorageType;
import com.veldevel.ocp.obops.tenant.param.BackupConfigParam;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class BackupConfig {
    private BackupStorageType backupStorageType;
    private String storageUrl;
    private String dataBackupUrl;
    private String logBackupUrl;
    private boolean useCustomStorage;
    /**
     * Has no counterpart in BackupConfigParam, so fromParam leaves it false.
     */
    private boolean fromBackupStrategy;
    private ObjectStorageSecretModel ossSecretModel;
    private List<BackupAdvancedConfigModel> advancedConfigList;

    public static BackupConfig fromParam(BackupConfigParam param) {
        if (param == null) {
            return null;
        }
        BackupConfig config = new BackupConfig();
        // Copies same-named properties shallowly, so ossSecretModel and advancedConfigList are
        // shared with the param.
        BeanUtils.copyProperties(param, config);
        return config;
    }

    // the URLs without their query part, which carries the storage credentials
    public String getSanitizedStorageUrl() {
        return StringUtils.substringBefore(storageUrl, "?");
    }

    public String getSanitizedDataBackupUrl() {
        return StringUtils.substringBefore(dataBackupUrl, "?");
    }

    /**
     * Treats logBackupUrl the same way as the two getters above.
     */
    public String getSanitizedCompleteLogBackupUrl() {
        return StringUtils.substringBefore(logBackupUrl, "?");
    }
}
