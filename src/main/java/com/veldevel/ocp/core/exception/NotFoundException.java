/*
 * OcpException with no cause, carrying an error code and message arguments for something that was
 * not found.
 */
package com.veldevel.ocp.core.exception;

import com.veldevel.ocp.core.i18n.ErrorCode;

public class NotFoundException extends OcpException {

    public NotFoundException(ErrorCode errorCode, Object... args) {
        super(null, errorCode, args);
    }
}
