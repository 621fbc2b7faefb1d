package com.veldevel.ocp.core.distributed.lock;

public interface LockRepository {

    // Takes the key's row for this owner when it is absent or expired.
    boolean acquire(String lockKey, int timeToLive);

    // Renews this owner's unexpired row: last used now, living the given seconds.
    boolean extend(String lockKey, int timeToLive);

    // Deletes this owner's row, or keeps it keepFor seconds after its last use.
    void release(String lockKey, int keepFor);

    /**
     * True only for this owner's unexpired row.
     */
    boolean isAcquired(String lockKey);

    // null when the key has no row
    LockRow find(String lockKey);

    /**
     * lastUsed is in epoch milliseconds; timeToLive is in seconds counted from it.
     */
    record LockRow(long lastUsed, int timeToLive) {
    }
}
