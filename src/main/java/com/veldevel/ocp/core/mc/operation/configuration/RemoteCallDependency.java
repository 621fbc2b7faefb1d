/*
 * Groups six service references in one Lombok-built object, set through its builder and read
 * through getters.
 */
package com.veldevel.ocp.core.mc.operation.configuration;

import com.veldevel.ocp.core.distributed.lock.LockManager;
import com.veldevel.ocp.core.mc.OcpClusterManager;
import com.veldevel.ocp.core.metadb.repo.task.TaskInstanceOverviewRepository;
import com.veldevel.ocp.core.task.engine.manager.TaskInstanceManager;
import com.veldevel.ocp.core.thread.ThreadPoolManager;

import lombok.Builder;
import lombok.Data;

import org.springframework.transaction.support.TransactionTemplate;

@Data
@Builder
public class RemoteCallDependency {
    private LockManager lockManager;
    private ThreadPoolManager threadPoolManager;
    private OcpClusterManager ocpClusterManager;
    private TaskInstanceManager taskInstanceManager;
    private TaskInstanceOverviewRepository taskInstanceOverviewRepository;
    /**
     * A TransactionTemplate runs a callback in a transaction, committing on return and rolling
     * back on an unchecked exception.
     */
    private TransactionTemplate transactionTemplate;
}
