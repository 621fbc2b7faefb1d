/*
 * Runs a task through Safety, logging and dropping its exceptions.
 */
package com.veldevel.ocp.common.util;

import com.veldevel.ocp.common.lang.function.Safety;

public class SafeExecutor {

    public static void execute(Runnable runnable) {
        Safety.safeExecute(runnable);
    }
}
