/*
 * Makes Lock objects for keys and reads their stored state; getLastUsed is epoch milliseconds in
 * JdbcLockDelegateRegistry.
 */
package com.veldevel.ocp.core.distributed.lock;

import java.util.concurrent.locks.Lock;

public interface LockRegistry {

    Lock obtain(String lockKey);

    Lock obtain(String lockKey, int lockAtMostFor);

    Lock obtain(String lockKey, int lockAtMostFor, int lockAtLeastFor);

    boolean extend(Lock lock, int seconds);

    boolean isAcquired(Lock lock);

    int getTimeToLive(Lock lock);

    long getLastUsed(Lock lock);
}
