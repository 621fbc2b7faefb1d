/*
 * OcpException for failures outside the expected flow, with or without a cause.
 */
package com.veldevel.ocp.core.exception;

import com.veldevel.ocp.core.i18n.ErrorCode;

public class UnexpectedException extends OcpException {

    public UnexpectedException() {
        // Passes no code and an empty argument array, so the message is null.
        super(null, null);
    }

    public UnexpectedException(ErrorCode errorCode, Object... args) {
        super(null, errorCode, args);
    }

    public UnexpectedException(Throwable cause, ErrorCode errorCode, Object[] args) {
        super(cause, errorCode, args);
    }
}
