/*
 * Tests McLockManager, which keeps string-keyed locks as rows of MC_DISTRIBUTED_LOCK. The first
 * test shows that the follower's manager locks in the leader's metadb (meta1), and that it gives
 * the lock up both after a normal action and after a failing one. The second test uses the
 * leader's manager to check time-to-live, extension, expiry and the argument limits.
 */
package com.veldevel.ocp.ha.mc.lock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.veldevel.ocp.MultiClusterTestBase;
import com.veldevel.ocp.core.distributed.lock.LockException;
import com.veldevel.ocp.core.distributed.server.LocalServer;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;

import org.junit.jupiter.api.Test;

class McLockManagerTest extends MultiClusterTestBase {

    /**
     * Reads the owner of lock 'k'; an empty result means no row holds it.
     */
    private static final String OWNER_SQL = "SELECT owner FROM MC_DISTRIBUTED_LOCK WHERE lock_key = 'k'";

    @Test
    void followerLocksInLeaderMetadb() {
        resetMetadbs();
        registerFollower();
        McLockManager followerLocks = follower(McLockManager.class);
        // The leader takes 'k' first, so the follower's executeWhileLocked cannot acquire it and
        // throws LockException.
        Lock held = leader.getBean(McLockManager.class).obtain("k", 10);
        assertTrue(held.tryLock());
        LockException e = assertThrows(LockException.class,
                () -> asFollower(() -> followerLocks.executeWhileLocked("k", () -> { })));
        assertEquals("Cannot acquire lock for key k", e.getMessage());
        held.unlock();

        // While the follower runs its action, the row in meta1 names the follower's LocalServer id
        // as owner, so the follower's lock rows live in the leader's metadb.
        asFollower(() -> followerLocks.executeWhileLocked("k",
                () -> assertEquals(follower(LocalServer.class).getId(), meta1().queryForObject(OWNER_SQL, String.class))));
        Runnable failing = () -> {
            throw new IllegalStateException("boom");
        };
        // The action's own exception reaches the caller unchanged, and afterwards no row for 'k'
        // is left, so the lock is released on failure too.
        assertThrows(IllegalStateException.class, () -> asFollower(() -> followerLocks.executeWhileLocked("k", failing)));
        assertTrue(meta1().queryForList(OWNER_SQL, String.class).isEmpty());
    }

    @Test
    void heldLockReportsItsTimeToLive() throws InterruptedException {
        McLockManager locks = leader.getBean(McLockManager.class);
        // obtain only creates the Lock; isAcquired stays false until tryLock succeeds.
        Lock lock = locks.obtain("api", 30);
        assertFalse(locks.isAcquired(lock));
        assertTrue(lock.tryLock(10, TimeUnit.MILLISECONDS));
        assertTrue(locks.isAcquired(lock));
        assertEquals(30, locks.getTimeToLive(lock));
        assertTrue(locks.extend(lock, 60));
        assertEquals(60, locks.getTimeToLive(lock));
        // The expiry is the last use plus the extended 60 seconds.
        assertEquals(locks.getLastUsed(lock).plusSeconds(60), locks.getExpireAt(lock));
        lock.unlock();
        assertFalse(locks.isAcquired(lock));

        // a row past its time is free: the second lock gets it once the first's second is over
        assertTrue(locks.obtain("expiring", 1).tryLock(10, TimeUnit.MILLISECONDS));
        // The first lock on "expiring" is never unlocked. A 10 ms try therefore fails, while a
        // 3000 ms try succeeds once that lock's one second has passed.
        Lock next = locks.obtain("expiring", 10);
        assertFalse(next.tryLock(10, TimeUnit.MILLISECONDS));
        assertTrue(next.tryLock(3000, TimeUnit.MILLISECONDS));
        next.unlock();

        // Each call is refused for one argument. The refused values are an empty key, a
        // time-to-live of 0 or 1201 (1, 30 and 60 are accepted above), the three-argument obtain
        // with 10 and 10, an extension to 1201, and executeWhileLocked with 10001 or 0 in the
        // positions shown.
        assertThrows(IllegalArgumentException.class, () -> locks.obtain(""));
        assertThrows(IllegalArgumentException.class, () -> locks.obtain("api", 0));
        assertThrows(IllegalArgumentException.class, () -> locks.obtain("api", 1201));
        assertThrows(IllegalArgumentException.class, () -> locks.obtain("api", 10, 10));
        assertThrows(IllegalArgumentException.class, () -> locks.extend(lock, 1201));
        assertThrows(IllegalArgumentException.class, () -> locks.executeWhileLocked("api", 10001, 10, () -> { }));
        assertThrows(IllegalArgumentException.class, () -> locks.executeWhileLocked("api", 1000, 0, () -> { }));
    }
}
