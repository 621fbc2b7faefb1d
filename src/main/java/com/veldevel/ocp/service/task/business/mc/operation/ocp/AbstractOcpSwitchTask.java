package com.veldevel.ocp.service.task.business.mc.operation.ocp;

import static com.veldevel.ocp.core.task.common.ContextKey.MC_OCP_CLUSTER_CURRENT_ID;
import static com.veldevel.ocp.core.task.common.ContextKey.MC_OCP_CLUSTER_FOLLOWER_ID_LIST;
import static com.veldevel.ocp.core.task.common.ContextKey.MC_OCP_CLUSTER_LEADER_ID;

import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.core.mc.OcpClusterManager;
import com.veldevel.ocp.core.mc.enums.OcpClusterRole;
import com.veldevel.ocp.core.mc.enums.OcpClusterStatus;
import com.veldevel.ocp.core.mc.management.OcpClusterOperationManager;
import com.veldevel.ocp.core.mc.management.model.OcpCluster;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.util.BeanUtils;
import com.veldevel.ocp.core.util.ExceptionUtils;
import com.veldevel.ocp.service.task.business.AbstractTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.apache.commons.collections4.ListUtils;

/**
 * A step of an OCP cluster switchover or failover. Its ids come from the context; each metadb, the
 * local one too, is reached through the connect properties of the local records.
 */
public abstract class AbstractOcpSwitchTask extends AbstractTask {

    /**
     * The step's work; run always returns the context it was given.
     */
    protected abstract void execute(Context c);

    @Override
    public Context run(Context c) {
        execute(c);
        return c;
    }

    protected static Long currentId(Context c) {
        // Ids are kept as strings in the context; an absent or non-numeric value throws
        // NumberFormatException.
        return Long.valueOf(c.get(MC_OCP_CLUSTER_CURRENT_ID));
    }

    protected static Long leaderId(Context c) {
        return Long.valueOf(c.get(MC_OCP_CLUSTER_LEADER_ID));
    }

    protected static List<Long> followerIds(Context c) {
        // An absent list reads as no followers; the returned list is unmodifiable.
        return ListUtils.emptyIfNull(c.getList(MC_OCP_CLUSTER_FOLLOWER_ID_LIST)).stream().map(Long::valueOf).toList();
    }

    // the given cluster first, then the followers of the context
    protected static List<Long> withFollowers(Context c, Long ocpClusterId) {
        // Copied into an ArrayList because List.of is immutable and callers such as
        // updateCurrentStatus add to the result.
        List<Long> ids = new ArrayList<>(List.of(ocpClusterId));
        ids.addAll(followerIds(c));
        return ids;
    }

    protected static void inMetadbs(List<Long> ocpClusterIds, Consumer<OcpClusterOperationManager> change) {
        ocpClusterIds.forEach(id -> change.accept(metadb(id)));
    }

    // this cluster's status, in the local metadb and in every other one of the context that is reachable
    protected static void updateCurrentStatus(Context c, OcpClusterStatus status) {
        List<Long> ids = withFollowers(c, currentId(c));
        // Repeated ids are not removed, so a metadb listed twice gets the same update twice.
        ids.add(leaderId(c));
        // Clusters that are not connectable are skipped, the current one too, so their records
        // keep the status they had.
        inMetadbs(ids.stream().filter(id -> cluster(id).connectable()).toList(),
                m -> m.updateStatus(currentId(c), status));
    }

    // this cluster becomes the leader in those metadbs' records, the former leader a follower
    protected static void takeLeaderRole(Context c, List<Long> ocpClusterIds) {
        inMetadbs(ocpClusterIds, m -> {
            // Demoting first means the two updates never leave two leaders in one metadb; a
            // failure between them leaves none.
            m.updateRole(leaderId(c), OcpClusterRole.FOLLOWER);
            m.updateRole(currentId(c), OcpClusterRole.LEADER);
        });
    }

    protected static void updateConfigRole(Long ocpClusterId, OcpClusterRole role) {
        // Writes the role into that cluster's own config, apart from the role kept in the cluster
        // records.
        metadb(ocpClusterId).updateConfig("ocp.cluster.role", role.name());
    }

    // waits until the record of that cluster is seen as expected in each of those metadbs
    protected void awaitRecord(List<Long> ocpClusterIds, Long recordId, Predicate<OcpCluster> seen) {
        // Metadbs are waited on one after another, with no limit of their own; the engine's
        // timeout bounds the whole step.
        inMetadbs(ocpClusterIds, m -> await(() -> seen.test(m.getOcpCluster(recordId))));
    }

    // the engine interrupts the run when it passes its timeout
    protected void await(BooleanSupplier done) {
        // Checked before the first sleep, so a condition already met returns at once.
        while (!done.getAsBoolean()) {
            try {
                TimeUnit.SECONDS.sleep(1);
            } catch (InterruptedException e) {
                // Restores the interrupt flag before turning the interruption into a task error.
                Thread.currentThread().interrupt();
                throw ExceptionUtils.newException(ErrorCodes.COMMON_UNEXPECTED, "wait interrupted", getName());
            }
        }
    }

    private static OcpCluster cluster(Long ocpClusterId) {
        return BeanUtils.getBean(OcpClusterManager.class).getOcpCluster(ocpClusterId);
    }

    private static OcpClusterOperationManager metadb(Long ocpClusterId) {
        // A new manager is built on each call.
        return new OcpClusterOperationManager(cluster(ocpClusterId).getConnectProperties());
    }
}
