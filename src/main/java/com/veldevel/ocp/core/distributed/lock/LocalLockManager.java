package com.veldevel.ocp.core.distributed.lock;

import java.time.Instant;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.Lock;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

@Primary
@Component
public class LocalLockManager implements LockManager {

    @Override
    public Lock obtain(String lockKey) {
        throw new UnsupportedOperationException("Distributed locks");
    }

    @Override
    public Lock obtain(String lockKey, int lockAtMostFor) {
        throw new UnsupportedOperationException("Distributed locks");
    }

    @Override
    public Lock obtain(String lockKey, int lockAtMostFor, int lockAtLeastFor) {
        throw new UnsupportedOperationException("Distributed locks");
    }

    @Override
    public boolean extend(Lock lock, int seconds) {
        throw new UnsupportedOperationException("Distributed locks");
    }

    @Override
    public boolean isAcquired(Lock lock) {
        throw new UnsupportedOperationException("Distributed locks");
    }

    @Override
    public Instant getLastUsed(Lock lock) {
        throw new UnsupportedOperationException("Distributed locks");
    }

    @Override
    public int getTimeToLive(Lock lock) {
        throw new UnsupportedOperationException("Distributed locks");
    }

    @Override
    public void executeWhileLocked(String lockKey, int waitTime, int lockAtMostFor, Runnable runnable) {
        throw new UnsupportedOperationException("Distributed locks");
    }

    @Override
    public void executeWhileLocked(String lockKey, Runnable runnable) {
        throw new UnsupportedOperationException("Distributed locks");
    }

    @Override
    public <T> T executeWhileLocked(String lockKey, int waitTime, int lockAtMostFor, Callable<T> callable) {
        throw new UnsupportedOperationException("Distributed locks");
    }

    @Override
    public <T> T executeWhileLocked(String lockKey, Callable<T> callable) {
        throw new UnsupportedOperationException("Distributed locks");
    }
}
