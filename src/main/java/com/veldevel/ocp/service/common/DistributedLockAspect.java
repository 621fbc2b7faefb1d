/*
 * Builds a lock key from the annotation, adding a SpEL value over the call's arguments when one is
 * given. It then runs the intercepted method inside LockManager.executeWhileLocked.
 */
package com.veldevel.ocp.service.common;

import com.veldevel.ocp.core.distributed.lock.LockManager;

import java.lang.reflect.Method;

import lombok.SneakyThrows;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.expression.MethodBasedEvaluationContext;
import org.springframework.core.DefaultParameterNameDiscoverer;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.expression.ExpressionParser;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.stereotype.Component;

/**
 * Runs a @DistributedLock method under the lock "name + key" of the primary LockManager. Ordered
 * ahead of the transaction advice (lowest precedence), so the lock is taken before the method's
 * transaction starts and released after it ends.
 */
@Aspect
@Component
@Order(Ordered.LOWEST_PRECEDENCE - 1)
public class DistributedLockAspect {

    private final ExpressionParser parser = new SpelExpressionParser();
    /**
     * Resolves parameter names so that the expression can refer to arguments as #name.
     */
    private final DefaultParameterNameDiscoverer parameterNameDiscoverer = new DefaultParameterNameDiscoverer();

    @Autowired
    private LockManager lockManager;

    @Around("@annotation(distributedLock)")
    public Object lock(ProceedingJoinPoint joinPoint, DistributedLock distributedLock) {
        String lockKey = distributedLock.name();
        // With an empty key the lock is the name alone, so every call of that method shares one
        // lock.
        if (!distributedLock.key().isEmpty()) {
            Method method = ((MethodSignature) joinPoint.getSignature()).getMethod();
            // The value is concatenated to the name: name "cluster-" with key "#clusterId" and
            // argument 7 gives "cluster-7", and a null value gives "cluster-null".
            lockKey += parser.parseExpression(distributedLock.key()).getValue(
                    new MethodBasedEvaluationContext(null, method, joinPoint.getArgs(), parameterNameDiscoverer));
        }
        // The method's result is passed back as the advice's return value.
        return lockManager.executeWhileLocked(lockKey, () -> proceed(joinPoint));
    }

    /**
     * SneakyThrows rethrows the Throwable of proceed unchanged, since the lambda given to the lock
     * manager can't declare checked exceptions.
     */
    @SneakyThrows
    private Object proceed(ProceedingJoinPoint joinPoint) {
        return joinPoint.proceed();
    }
}
