/*
 * Routes every lock operation to a JDBC-backed lock registry built over the leader cluster's data
 * source, using the MC_DISTRIBUTED_LOCK table and this server's id. Each public method checks its
 * arguments first, then builds a registry through getLockRegistry and delegates to it. The
 * executeWhileLocked variants take a lock with a lease limit, wait a bounded time to acquire it,
 * run the task and release it in a finally block. Outside multi-cluster mode, any call that
 * reaches getLockRegistry fails with a distributed-lock error.
 */
package com.veldevel.ocp.ha.mc.lock;

import com.google.common.collect.BoundType;
import com.google.common.collect.Range;
import com.veldevel.ocp.core.config.OcpClusterProperty;
import com.veldevel.ocp.core.distributed.lock.LockException;
import com.veldevel.ocp.core.distributed.lock.LockManager;
import com.veldevel.ocp.core.distributed.lock.LockRegistry;
import com.veldevel.ocp.core.distributed.lock.LockRepository;
import com.veldevel.ocp.core.distributed.lock.jdbc.JdbcLockDelegateRegistry;
import com.veldevel.ocp.core.distributed.lock.jdbc.JdbcLockRepository;
import com.veldevel.ocp.core.distributed.server.LocalServer;
import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.core.mc.OcpClusterManager;
import com.veldevel.ocp.core.mc.management.model.OcpCluster;
import com.veldevel.ocp.core.util.BeanUtils;
import com.veldevel.ocp.core.util.ExceptionUtils;
import com.veldevel.ocp.service.task.util.Beans;

import java.time.Instant;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;

import javax.sql.DataSource;

import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.util.Assert;

@Slf4j
public class McLockManager implements LockManager {

    /**
     * Bounds for waitTime in milliseconds; both ends are closed, so 10000 passes and 0 fails.
     */
    private final Range<Integer> millisRange = Range.range(1, BoundType.CLOSED, 10000, BoundType.CLOSED);
    /**
     * Bounds for lock durations in seconds, 1 to 1200 inclusive, so 1200 passes and 1201 fails.
     */
    private final Range<Integer> secondsRange = Range.range(1, BoundType.CLOSED, 1200, BoundType.CLOSED);
    /**
     * Default wait in milliseconds for the two-argument executeWhileLocked overloads; it lies
     * inside millisRange.
     */
    private final Integer DEFAULT_WAIT_TIME = 1000;
    /**
     * Default lease in seconds for the same overloads; it lies inside secondsRange.
     */
    private final Integer DEFAULT_LOCK_AT_MOST_FOR = 10;
    private static final String MC_DISTRIBUTED_LOCK_TABLE_NAME = "MC_DISTRIBUTED_LOCK";

    /**
     * Nothing is cached: each call looks up the current leader cluster and its data source, then
     * builds a new transaction manager, repository and registry. A change of leader therefore
     * takes effect on the next call.
     */
    private LockRegistry getLockRegistry() {
        OcpClusterProperty ocpClusterProperty = Beans.ocpClusterProperty();
        if (ocpClusterProperty.isMultiClusterModeEnabled()) {
            OcpClusterManager ocpClusterManager = BeanUtils.getBean(OcpClusterManager.class);
            OcpCluster leaderOcp = ocpClusterManager.getLeaderOcpCluster();
            DataSource dataSource = ocpClusterManager.getDataSource(leaderOcp);
            DataSourceTransactionManager dataSourceTransactionManager = new DataSourceTransactionManager(dataSource);
            LocalServer localServer = BeanUtils.getBean(LocalServer.class);
            LockRepository mcLockRepository = new JdbcLockRepository(dataSource,
                    dataSourceTransactionManager, localServer.getId(), MC_DISTRIBUTED_LOCK_TABLE_NAME);
            return new JdbcLockDelegateRegistry(mcLockRepository);
        } else {
            // Reached only when multi-cluster mode is off, so every registry-backed method fails
            // here in that mode.
            throw ExceptionUtils.newException(ErrorCodes.COMMON_DISTRIBUTED_LOCK_EXCEPTION,
                "Use mc distributed lock in non-mc ocp");
        }
    }

    @Override
    public Lock obtain(final String lockKey) {
        // hasText rejects null, empty and whitespace-only keys with IllegalArgumentException
        // before any registry is built.
        Assert.hasText(lockKey, "lockKey cannot be null or empty");
        LockRegistry registry = getLockRegistry();
        return registry.obtain(lockKey);
    }

    @Override
    public Lock obtain(String lockKey, int lockAtMostFor) {
        Assert.hasText(lockKey, "lockKey cannot be null or empty");
        Assert.isTrue(secondsRange.contains(lockAtMostFor), "lockAtMostFor should be between [1,1200] seconds");
        LockRegistry registry = getLockRegistry();
        return registry.obtain(lockKey, lockAtMostFor);
    }

    @Override
    public Lock obtain(String lockKey, int lockAtMostFor, int lockAtLeastFor) {
        Assert.hasText(lockKey, "lockKey cannot be null or empty");
        Assert.isTrue(secondsRange.contains(lockAtMostFor),
                "lockAtMostFor should be between [1,1200] seconds, lockAtMostFor=" + lockAtMostFor);
        Assert.isTrue(lockAtLeastFor >= 0, "lockAtLeastFor must be non-negative, lockAtLeastFor=" + lockAtLeastFor);
        // The check is strict, so lockAtMostFor=10 with lockAtLeastFor=10 fails while 10 and 9
        // pass. Together with secondsRange, this limits lockAtLeastFor to 0..1199.
        Assert.isTrue(lockAtMostFor > lockAtLeastFor, "lockAtMostFor must be greater than lockAtLeastFor," +
                " lockAtMostFor=" + lockAtMostFor + ", lockAtLeastFor=" + lockAtLeastFor);
        LockRegistry registry = getLockRegistry();
        return registry.obtain(lockKey, lockAtMostFor, lockAtLeastFor);
    }

    @Override
    public boolean extend(Lock lock, int seconds) {
        // Only the duration is checked here; the lock reference goes to the registry as given.
        Assert.isTrue(secondsRange.contains(seconds), "seconds should be between [1,1200] seconds");
        LockRegistry registry = getLockRegistry();
        return registry.extend(lock, seconds);
    }

    @Override
    public boolean isAcquired(Lock lock) {
        Assert.notNull(lock, "lock cannot be null");
        LockRegistry registry = getLockRegistry();
        return registry.isAcquired(lock);
    }

    @Override
    public Instant getLastUsed(Lock lock) {
        Assert.notNull(lock, "lock cannot be null");
        final LockRegistry registry = getLockRegistry();
        // The registry reports the time in epoch milliseconds, which is converted to an Instant.
        return Instant.ofEpochMilli(registry.getLastUsed(lock));
    }

    /**
     * Adds the time-to-live in seconds to the last-used instant, e.g. last used at 5000 ms with a
     * TTL of 10 gives 15000 ms. The two calls each build their own registry and read separately.
     */
    public Instant getExpireAt(Lock lock) {
        Assert.notNull(lock, "lock cannot be null");
        return getLastUsed(lock).plusSeconds(getTimeToLive(lock));
    }

    @Override
    public int getTimeToLive(Lock lock) {
        Assert.notNull(lock, "lock cannot be null");
        final LockRegistry registry = getLockRegistry();
        return registry.getTimeToLive(lock);
    }


    @Override
    public void executeWhileLocked(String lockKey, int waitTime, int lockAtMostFor, Runnable runnable) {
        doExecuteWhileLocked(lockKey, waitTime, lockAtMostFor, runnable);
    }

    @Override
    public void executeWhileLocked(String lockKey, Runnable runnable) {
        doExecuteWhileLocked(lockKey, DEFAULT_WAIT_TIME, DEFAULT_LOCK_AT_MOST_FOR, runnable);
    }

    @SneakyThrows
    private void doExecuteWhileLocked(String lockKey, int waitTime, int lockAtMostFor, Runnable runnable) {
        Assert.isTrue(millisRange.contains(waitTime), "waitTime should be between [1,10000] ms");
        Assert.isTrue(secondsRange.contains(lockAtMostFor), "lockAtMostFor should be between [1,1200] seconds");

        final LockRegistry registry = getLockRegistry();
        // The lease is fixed when the lock is obtained; the wait time applies only to the tryLock
        // call below.
        Lock lock = registry.obtain(lockKey, lockAtMostFor);
        try {
            // Waits at most waitTime milliseconds; a false result becomes a LockException instead
            // of running the task.
            boolean acquired = lock.tryLock(waitTime, TimeUnit.MILLISECONDS);
            if (acquired) {
                try {
                    log.info("Acquired distributed lock for key {} ", lockKey);
                    runnable.run();
                } finally {
                    lock.unlock();
                }
            } else {
                throw new LockException("Cannot acquire lock for key " + lockKey);
            }
        } catch (InterruptedException ex) {
            // Logged and rethrown unchanged, so callers still see the interruption.
            log.warn("InterruptedException while executing with jdbc lock {} {}", lockKey, ex.getMessage());
            throw ex;
        } catch (LockException ex) {
            // Catches the LockException thrown for a failed acquisition, and any LockException
            // from the task, ahead of the general handler.
            log.warn("LockException while executing with jdbc lock {} {}", lockKey, ex.getMessage());
            throw ex;
        } catch (Throwable ex) {
            // Covers everything else, including exceptions thrown by the task itself; these are
            // logged and rethrown unchanged.
            log.warn("Exception while executing with jdbc lock {}, the cause {}", lockKey, ex.getMessage());
            throw ex;
        }
    }

    @Override
    public <T> T executeWhileLocked(String lockKey, int waitTime, int lockAtMostFor, Callable<T> callable) {
        return doExecuteWhileLocked(lockKey, waitTime, lockAtMostFor, callable);
    }

    @Override
    public <T> T executeWhileLocked(String lockKey, Callable<T> callable) {
        return doExecuteWhileLocked(lockKey, DEFAULT_WAIT_TIME, DEFAULT_LOCK_AT_MOST_FOR, callable);
    }

    /**
     * Same flow as the Runnable version, but returns the callable's result. The finally block
     * releases the lock before that value reaches the caller.
     */
    @SneakyThrows
    private <T> T doExecuteWhileLocked(String lockKey, int waitTime, int lockAtMostFor, Callable<T> callable) {
        Assert.isTrue(millisRange.contains(waitTime), "waitTime should be between [1,10000] ms");
        Assert.isTrue(secondsRange.contains(lockAtMostFor), "lockAtMostFor should be between [1,1200] seconds");

        final LockRegistry registry = getLockRegistry();
        Lock lock = registry.obtain(lockKey, lockAtMostFor);
        try {
            boolean acquired = lock.tryLock(waitTime, TimeUnit.MILLISECONDS);
            if (acquired) {
                try {
                    log.info("Acquired distributed lock for key {} ", lockKey);
                    return callable.call();
                } finally {
                    lock.unlock();
                }
            } else {
                // Thrown when the wait expires, so the callable is never invoked and no value is
                // returned.
                throw new LockException("Cannot acquire lock for key " + lockKey);
            }
        } catch (InterruptedException ex) {
            log.warn("InterruptedException while executing with jdbc lock {} {}", lockKey, ex.getMessage());
            throw ex;
        } catch (LockException ex) {
            log.warn("LockException while executing with jdbc lock {} {}", lockKey, ex.getMessage());
            throw ex;
        } catch (Throwable ex) {
            log.warn("Exception while executing with jdbc lock {}, the cause {}", lockKey, ex.getMessage());
            throw ex;
        }
    }
}
