package com.veldevel.ocp.core.distributed.lock;

public interface LockRepository {
}
