/*
 * Keeps cluster locks as table rows through plain SQL: acquire takes an absent or expired row,
 * extend renews a live one, release deletes or shortens one. Expiry is last_used plus ttl seconds,
 * judged by the calling server's clock; a row is alive up to and including that instant.
 */
package com.veldevel.ocp.core.distributed.lock.jdbc;

import com.veldevel.ocp.core.distributed.lock.LockRepository;

import java.util.function.Supplier;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * One row per lock key: its owner (a server id), when it was last used (epoch ms) and how many
 * seconds it lives from then. Each call commits in its own transaction, apart from any the caller
 * runs in.
 */
public class JdbcLockRepository implements LockRepository {
    private final JdbcTemplate jdbcTemplate;
    private final TransactionTemplate transactionTemplate;
    private final String ownerId;
    private final String tableName;

    public JdbcLockRepository(DataSource dataSource, PlatformTransactionManager transactionManager,
            String ownerId, String tableName) {
        this.jdbcTemplate = new JdbcTemplate(dataSource);
        this.transactionTemplate = new TransactionTemplate(transactionManager);
        // A new read-committed transaction per call: any caller transaction is suspended, so a
        // lock change commits or rolls back on its own.
        transactionTemplate.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
        transactionTemplate.setIsolationLevel(TransactionDefinition.ISOLATION_READ_COMMITTED);
        this.ownerId = ownerId;
        this.tableName = tableName;
    }

    @Override
    public boolean acquire(String lockKey, int timeToLive) {
        // One timestamp serves both statements, and the INSERT runs only when the UPDATE changed
        // no row. A row with last_used 10000 and ttl 10 lives to 20000: at now 20001 the UPDATE
        // takes it for this owner, at 20000 neither statement changes anything and the result is
        // false.
        long now = System.currentTimeMillis();
        // the insert adds nothing when another holder's row is alive
        return inTransaction(() -> jdbcTemplate.update("UPDATE " + tableName
                + " SET owner = ?, last_used = ?, ttl = ? WHERE lock_key = ? AND last_used + ttl * 1000 < ?",
                ownerId, now, timeToLive, lockKey, now) == 1
                || jdbcTemplate.update("INSERT IGNORE INTO " + tableName
                        + " (lock_key, owner, last_used, ttl) VALUES (?, ?, ?, ?)",
                        lockKey, ownerId, now, timeToLive) == 1);
    }

    @Override
    public boolean extend(String lockKey, int timeToLive) {
        long now = System.currentTimeMillis();
        // Only this owner's live row is renewed; an expired one returns false even if no one has
        // taken it.
        return inTransaction(() -> jdbcTemplate.update("UPDATE " + tableName
                + " SET last_used = ?, ttl = ? WHERE lock_key = ? AND owner = ? AND last_used + ttl * 1000 >= ?",
                now, timeToLive, lockKey, ownerId, now) == 1);
    }

    @Override
    public void release(String lockKey, int keepFor) {
        // keepFor moves expiry to last_used plus keepFor: with last_used at second 0 and keepFor
        // 5, a release at second 3 keeps the key until second 5, one at second 7 frees it at once.
        inTransaction(() -> keepFor > 0
                ? jdbcTemplate.update("UPDATE " + tableName + " SET ttl = ? WHERE lock_key = ? AND owner = ?",
                        keepFor, lockKey, ownerId)
                : jdbcTemplate.update("DELETE FROM " + tableName + " WHERE lock_key = ? AND owner = ?",
                        lockKey, ownerId));
    }

    @Override
    public boolean isAcquired(String lockKey) {
        return inTransaction(() -> jdbcTemplate.queryForObject("SELECT COUNT(*) FROM " + tableName
                + " WHERE lock_key = ? AND owner = ? AND last_used + ttl * 1000 >= ?",
                Integer.class, lockKey, ownerId, System.currentTimeMillis()) > 0);
    }

    @Override
    public LockRow find(String lockKey) {
        // Reads the row whatever its owner and even after expiry.
        return inTransaction(() -> jdbcTemplate.query("SELECT last_used, ttl FROM " + tableName
                + " WHERE lock_key = ?", (rs, i) -> new LockRow(rs.getLong(1), rs.getInt(2)), lockKey)
                .stream().findFirst().orElse(null));
    }

    private <T> T inTransaction(Supplier<T> action) {
        return transactionTemplate.execute(status -> action.get());
    }
}
