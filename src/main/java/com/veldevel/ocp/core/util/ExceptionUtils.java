package com.veldevel.ocp.core.util;

import com.veldevel.ocp.core.exception.IllegalArgumentException;
import com.veldevel.ocp.core.exception.NotFoundException;
import com.veldevel.ocp.core.exception.UnexpectedException;
import com.veldevel.ocp.core.i18n.ErrorCode;
import com.veldevel.ocp.core.i18n.ErrorCodes;

public final class ExceptionUtils {

    private ExceptionUtils() {}

    public static void require(boolean condition, ErrorCode errorCode, Object... args) {
        illegalArgs(condition, errorCode, args);
    }

    public static void illegalArgs(boolean condition, ErrorCode errorCode, Object... args) {
        if (!condition) {
            throw new IllegalArgumentException(errorCode, args);
        }
    }

    public static void notFound(boolean condition, ErrorCode errorCode, Object... args) {
        if (!condition) {
            throw new NotFoundException(errorCode, args);
        }
    }

    public static void unExpected(boolean condition, ErrorCode errorCode, Object... args) {
        if (!condition) {
            throw new UnexpectedException(errorCode, args);
        }
    }

    public static RuntimeException newException(ErrorCodes errorCode, Object... args) {
        return new UnexpectedException(errorCode, args);
    }

    public static void throwException(Class<? extends RuntimeException> type, ErrorCodes errorCode,
            Object... args) {
        RuntimeException exception;
        try {
            exception = type.getConstructor(ErrorCode.class, Object[].class).newInstance(errorCode, args);
        } catch (ReflectiveOperationException e) {
            throw new UnexpectedException(e, errorCode, args);
        }
        throw exception;
    }
}
