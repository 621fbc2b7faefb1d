/*
 * Runs code, logging any Exception as a warning instead of throwing it; Errors still propagate.
 */
package com.veldevel.ocp.common.lang.function;

import java.util.Optional;
import java.util.function.Supplier;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class Safety {

    public static <T> Optional<T> safeExecute(Supplier<T> supplier) {
        try {
            // A null result and a failure both give empty, so callers cannot tell them apart.
            return Optional.ofNullable(supplier.get());
        } catch (Exception e) {
            log.warn("Safe execution failed: {}", e.getMessage());
            return Optional.empty();
        }
    }

    public static void safeExecute(Runnable runnable) {
        try {
            runnable.run();
        } catch (Exception e) {
            log.warn("Safe execution failed: {}", e.getMessage());
        }
    }
}
