/*
 * Collects errors and warnings from the checks before changing a standby's log restore source,
 * together with the log backup info found. Messages are rendered by the resolver given at
 * construction.
 */
package com.veldevel.ocp.obops.tenant.model;

import com.veldevel.ocp.core.common.CommonCheckResult;
import com.veldevel.ocp.core.i18n.ErrorCode;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;

@Getter
@RequiredArgsConstructor
public class ModifyTenantLogSourcePreCheckResult {
    /**
     * Kept out of JSON output; it is only used to build messages.
     */
    @JsonIgnore
    private final BiFunction<ErrorCode, Object[], String> messageResolver;
    /**
     * Both lists start empty and only grow, in call order, keeping duplicates.
     */
    private final List<CommonCheckResult.CheckErrorItem> errors = new ArrayList<>();
    private final List<CommonCheckResult.CheckErrorItem> warnings = new ArrayList<>();
    @Setter
    private LogBackupInfo logBackupInfo;

    public void addError(ErrorCode errorCode, Object... args) {
        errors.add(item(errorCode, args));
    }

    /**
     * Appended as given, without going through the resolver.
     */
    public void addError(CommonCheckResult.CheckErrorItem item) {
        errors.add(item);
    }

    public void addWarning(ErrorCode errorCode, Object... args) {
        warnings.add(item(errorCode, args));
    }

    private CommonCheckResult.CheckErrorItem item(ErrorCode errorCode, Object[] args) {
        // The code comes from errorCode.getCode(), and the message from the resolver applied to
        // the code and args.
        return CommonCheckResult.CheckErrorItem.builder().errorCode(errorCode.getCode())
                .errorMessage(messageResolver.apply(errorCode, args)).build();
    }
}
