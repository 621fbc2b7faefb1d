/*
 * Unchecked base exception that keeps an ErrorCode and its arguments so the error can be shown as
 * a localized message.
 */
package com.veldevel.ocp.core.exception;

import com.veldevel.ocp.core.i18n.ErrorCode;

import java.util.Arrays;

import lombok.Getter;

@Getter
public class OcpException extends RuntimeException {

    private final ErrorCode errorCode;
    private final Object[] args;

    public OcpException(Throwable cause, ErrorCode errorCode, Object... args) {
        // The plain message is the code followed by the arguments: code "X" with arguments a and 1
        // gives "X [a, 1]". A null code gives a null message.
        super(errorCode == null ? null : errorCode.getCode() + " " + Arrays.toString(args), cause);
        this.errorCode = errorCode;
        this.args = args;
    }
}
