/*
 * Unchecked error LocalLockManager throws when the wait for a lock runs out.
 */
package com.veldevel.ocp.core.distributed.lock;

public class LockException extends RuntimeException {

    public LockException(String message) {
        super(message);
    }
}
