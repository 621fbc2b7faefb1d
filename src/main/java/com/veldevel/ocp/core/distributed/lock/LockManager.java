/*
 * Cluster lock operations: obtaining locks by key, asking about them, and running tasks while one
 * is held.
 */
package com.veldevel.ocp.core.distributed.lock;

import java.time.Instant;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.Lock;

public interface LockManager {

    Lock obtain(String lockKey);

    Lock obtain(String lockKey, int lockAtMostFor);

    Lock obtain(String lockKey, int lockAtMostFor, int lockAtLeastFor);

    boolean extend(Lock lock, int seconds);

    boolean isAcquired(Lock lock);

    Instant getLastUsed(Lock lock);

    int getTimeToLive(Lock lock);

    /**
     * LocalLockManager reads waitTime as milliseconds and lockAtMostFor as seconds; overloads
     * without them use its defaults.
     */
    void executeWhileLocked(String lockKey, int waitTime, int lockAtMostFor, Runnable runnable);

    void executeWhileLocked(String lockKey, Runnable runnable);

    <T> T executeWhileLocked(String lockKey, int waitTime, int lockAtMostFor, Callable<T> callable);

    <T> T executeWhileLocked(String lockKey, Callable<T> callable);
}
