/*
 * Marks a method to run under a distributed lock, keyed by the name followed by the evaluated key.
 */
package com.veldevel.ocp.service.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface DistributedLock {

    /**
     * Prefix of the lock key, and the whole key when key is empty.
     */
    String name();

    // SpEL on the method's arguments, e.g. "#clusterId"
    String key() default "";
}
