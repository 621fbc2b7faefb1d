/*
 * Copies the caller's MDC now and installs it on the thread running the task.
 */
package com.veldevel.ocp.common.trace;

import java.util.Map;
import java.util.concurrent.Callable;

import org.slf4j.MDC;

public class TraceDecorator {

    public <T> Callable<T> decorate(Callable<T> callable) {
        Map<String, String> context = MDC.getCopyOfContextMap();
        return () -> {
            if (context != null) {
                MDC.setContextMap(context);
            }
            try {
                return callable.call();
            } finally {
                // Clears the thread's whole MDC afterwards, even entries it held before the task.
                MDC.clear();
            }
        };
    }
}
