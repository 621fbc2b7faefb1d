/*
 * Cluster-wide locks over the metadb's distributed_lock rows: init builds a JdbcLockRepository
 * owned by this server's id and wraps it in a JdbcLockDelegateRegistry, and every method delegates
 * to that registry. The executeWhileLocked family takes the lock with a bounded wait, runs the
 * task and releases it in finally. init must have run before any call, since registry is null
 * until then; @Primary makes this the LockManager injected by type.
 */
package com.veldevel.ocp.core.distributed.lock;

import com.veldevel.ocp.core.distributed.lock.jdbc.JdbcLockDelegateRegistry;
import com.veldevel.ocp.core.distributed.lock.jdbc.JdbcLockRepository;
import com.veldevel.ocp.core.distributed.server.LocalServer;

import jakarta.annotation.PostConstruct;

import java.time.Instant;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;

import javax.sql.DataSource;

import lombok.SneakyThrows;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Primary;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.stereotype.Component;

/**
 * Locks shared by the servers of this OCP cluster, in its own metadb's distributed_lock table.
 */
@Primary
@Component
public class LocalLockManager implements LockManager {

    private static final String TABLE_NAME = "distributed_lock";
    /**
     * Milliseconds to wait for the lock; a busy key makes the executeWhileLocked overloads without
     * times give up after one second.
     */
    private static final int DEFAULT_WAIT_TIME = 1000;
    /**
     * Seconds the row lives unless extended; a task that runs longer can lose the lock to another
     * server.
     */
    private static final int DEFAULT_LOCK_AT_MOST_FOR = 10;

    @Autowired
    private DataSource dataSource;
    @Autowired
    private LocalServer localServer;
    private LockRegistry registry;

    @PostConstruct
    public void init() {
        // Its own DataSourceTransactionManager on the same DataSource drives the repository's
        // transactions.
        registry = new JdbcLockDelegateRegistry(new JdbcLockRepository(dataSource,
                new DataSourceTransactionManager(dataSource), localServer.getId(), TABLE_NAME));
    }

    @Override
    public Lock obtain(String lockKey) {
        return registry.obtain(lockKey);
    }

    @Override
    public Lock obtain(String lockKey, int lockAtMostFor) {
        return registry.obtain(lockKey, lockAtMostFor);
    }

    @Override
    public Lock obtain(String lockKey, int lockAtMostFor, int lockAtLeastFor) {
        return registry.obtain(lockKey, lockAtMostFor, lockAtLeastFor);
    }

    @Override
    public boolean extend(Lock lock, int seconds) {
        return registry.extend(lock, seconds);
    }

    @Override
    public boolean isAcquired(Lock lock) {
        return registry.isAcquired(lock);
    }

    @Override
    public Instant getLastUsed(Lock lock) {
        // A key without a row gives 0, which becomes the epoch.
        return Instant.ofEpochMilli(registry.getLastUsed(lock));
    }

    @Override
    public int getTimeToLive(Lock lock) {
        // This is the row's stored ttl in seconds, not the time left.
        return registry.getTimeToLive(lock);
    }

    @Override
    public void executeWhileLocked(String lockKey, int waitTime, int lockAtMostFor, Runnable runnable) {
        doExecuteWhileLocked(lockKey, waitTime, lockAtMostFor, () -> {
            runnable.run();
            return null;
        });
    }

    @Override
    public void executeWhileLocked(String lockKey, Runnable runnable) {
        executeWhileLocked(lockKey, DEFAULT_WAIT_TIME, DEFAULT_LOCK_AT_MOST_FOR, runnable);
    }

    @Override
    public <T> T executeWhileLocked(String lockKey, int waitTime, int lockAtMostFor, Callable<T> callable) {
        return doExecuteWhileLocked(lockKey, waitTime, lockAtMostFor, callable);
    }

    @Override
    public <T> T executeWhileLocked(String lockKey, Callable<T> callable) {
        return doExecuteWhileLocked(lockKey, DEFAULT_WAIT_TIME, DEFAULT_LOCK_AT_MOST_FOR, callable);
    }

    // waitTime in milliseconds, lockAtMostFor in seconds
    @SneakyThrows
    private <T> T doExecuteWhileLocked(String lockKey, int waitTime, int lockAtMostFor, Callable<T> callable) {
        // No lockAtLeastFor is given, so unlock deletes the row and the key is free at once.
        Lock lock = registry.obtain(lockKey, lockAtMostFor);
        if (!lock.tryLock(waitTime, TimeUnit.MILLISECONDS)) {
            // Unchecked; @SneakyThrows also lets InterruptedException and the task's checked
            // exceptions out unwrapped.
            throw new LockException("Cannot acquire lock for key " + lockKey);
        }
        try {
            return callable.call();
        } finally {
            lock.unlock();
        }
    }
}
