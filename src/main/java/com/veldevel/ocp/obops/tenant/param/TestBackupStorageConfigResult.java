/*
 * Outcome of testing a backup storage config, listing each failed check.
 */
package com.veldevel.ocp.obops.tenant.param;

import com.veldevel.backup.core.enums.BackupStorageType;
import com.veldevel.ocp.core.i18n.ErrorCode;
import com.veldevel.ocp.obops.tenant.model.ObTenantPreCheckResult.PreCheckResult;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public class TestBackupStorageConfigResult {
    private final BackupStorageType backupStorageType;
    /**
     * Starts true and turns false on the first invalid result; nothing sets it back.
     */
    private Boolean valid = true;
    /**
     * Already initialised, so the generated constructor takes only backupStorageType.
     */
    private final List<PreCheckResult> invalidResults = new ArrayList<>();

    public void addInvalidResult(ErrorCode errorCode, String localizedMessage, Object[] args) {
        valid = false;
        invalidResults.add(PreCheckResult.builder().errorCode(errorCode.getCode()).errorMessage(localizedMessage)
                .args(args).build());
    }
}
