package com.veldevel.ocp.core.distributed.lock.jdbc;

import com.veldevel.ocp.core.distributed.lock.LockRegistry;
import com.veldevel.ocp.core.distributed.lock.LockRepository;

import java.util.concurrent.locks.Lock;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class JdbcLockDelegateRegistry implements LockRegistry {

    private final LockRepository lockRepository;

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
    public int getTimeToLive(Lock lock) {
        throw new UnsupportedOperationException("Distributed locks");
    }

    @Override
    public long getLastUsed(Lock lock) {
        throw new UnsupportedOperationException("Distributed locks");
    }
}
