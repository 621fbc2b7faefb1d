/*
 * OcpException for bad arguments, with no cause. It shares its simple name with
 * java.lang.IllegalArgumentException, so the import decides which one is thrown.
 */
package com.veldevel.ocp.core.exception;

import com.veldevel.ocp.core.i18n.ErrorCode;

public class IllegalArgumentException extends OcpException {

    public IllegalArgumentException(ErrorCode errorCode, Object... args) {
        super(null, errorCode, args);
    }
}
