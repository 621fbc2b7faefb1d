/*
 * Hands out JdbcLock objects holding just a key and two durations; each call goes straight to the
 * repository, so objects with the same key act as one lock. Only the tryLock forms and unlock
 * work, and a held key cannot be locked again until its row expires or is released.
 */
package com.veldevel.ocp.core.distributed.lock.jdbc;

import com.veldevel.ocp.core.distributed.lock.LockRegistry;
import com.veldevel.ocp.core.distributed.lock.LockRepository;
import com.veldevel.ocp.core.distributed.lock.LockRepository.LockRow;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

import lombok.AllArgsConstructor;

/**
 * Locks backed by the repository's rows. A lock is held by whoever took its row; a row still alive
 * is not taken again, even by the same server.
 */
@AllArgsConstructor
public class JdbcLockDelegateRegistry implements LockRegistry {

    /**
     * Seconds a row lives when obtain gets no lockAtMostFor.
     */
    private static final int DEFAULT_LOCK_AT_MOST_FOR = 10;
    private static final long RETRY_INTERVAL_MILLIS = 100;

    private final LockRepository lockRepository;

    @Override
    public Lock obtain(String lockKey) {
        return obtain(lockKey, DEFAULT_LOCK_AT_MOST_FOR);
    }

    @Override
    public Lock obtain(String lockKey, int lockAtMostFor) {
        // Zero lockAtLeastFor: unlock deletes the row.
        return obtain(lockKey, lockAtMostFor, 0);
    }

    @Override
    public Lock obtain(String lockKey, int lockAtMostFor, int lockAtLeastFor) {
        // Creates the object only; no row is written until tryLock.
        return new JdbcLock(lockKey, lockAtMostFor, lockAtLeastFor);
    }

    @Override
    public boolean extend(Lock lock, int seconds) {
        return lockRepository.extend(key(lock), seconds);
    }

    @Override
    public boolean isAcquired(Lock lock) {
        return lockRepository.isAcquired(key(lock));
    }

    @Override
    public int getTimeToLive(Lock lock) {
        LockRow row = lockRepository.find(key(lock));
        return row == null ? 0 : row.timeToLive();
    }

    @Override
    public long getLastUsed(Lock lock) {
        LockRow row = lockRepository.find(key(lock));
        return row == null ? 0 : row.lastUsed();
    }

    private String key(Lock lock) {
        // Accepts only locks this registry made; any other Lock throws ClassCastException.
        return ((JdbcLock) lock).lockKey;
    }

    @AllArgsConstructor
    private class JdbcLock implements Lock {
        private final String lockKey;
        private final int lockAtMostFor;
        private final int lockAtLeastFor;

        @Override
        public boolean tryLock(long time, TimeUnit unit) throws InterruptedException {
            // With 1000 ms it tries at once, then about every 100 ms, with a last try at or after
            // the deadline; database time counts against the wait.
            long deadline = System.currentTimeMillis() + unit.toMillis(time);
            while (!tryLock()) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    return false;
                }
                // The sleep is cut to what is left, and an interrupt ends the wait with
                // InterruptedException.
                Thread.sleep(Math.min(left, RETRY_INTERVAL_MILLIS));
            }
            return true;
        }

        @Override
        public boolean tryLock() {
            return lockRepository.acquire(lockKey, lockAtMostFor);
        }

        @Override
        public void unlock() {
            // No local check of ownership: the repository changes only rows owned by this server.
            lockRepository.release(lockKey, lockAtLeastFor);
        }

        /**
         * Only tryLock is supported; blocking lock, interruptible lock and conditions throw.
         */
        @Override
        public void lock() {
            throw new UnsupportedOperationException();
        }

        @Override
        public void lockInterruptibly() {
            throw new UnsupportedOperationException();
        }

        @Override
        public Condition newCondition() {
            throw new UnsupportedOperationException();
        }
    }
}
