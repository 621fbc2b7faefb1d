/*
 * Holds only the nested type for one check error: a code and a message.
 */
package com.veldevel.ocp.core.common;

import lombok.Builder;
import lombok.Data;

public class CommonCheckResult {

    @Data
    @Builder
    public static class CheckErrorItem {
        private String errorCode;
        private String errorMessage;
    }
}
