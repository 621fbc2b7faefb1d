/*
 * Declares standby tenant operations: precondition checks for rebuilding a standby, backup storage
 * tests, creating a standby, single and batched switchovers, changes to the restore source, the
 * recovery delay and the protection mode, service names, sibling and topology listings, and
 * suspending or starting log transport. Pre-check methods return result objects, the matching
 * operations return TaskInstance values, and the log transport methods return nothing.
 */
package com.veldevel.ocp.ha.mc;

import com.veldevel.ocp.core.mc.operation.model.McTenantKey;
import com.veldevel.ocp.core.task.engine.model.TaskInstance;
import com.veldevel.ocp.obops.tenant.model.CheckPrimaryTenantResult;
import com.veldevel.ocp.obops.tenant.model.ModifyTenantLogSourcePreCheckResult;
import com.veldevel.ocp.obops.tenant.model.SwitchoverPreCheckResult;
import com.veldevel.ocp.obops.tenant.model.TenantInfo;
import com.veldevel.ocp.obops.tenant.param.BatchSwitchoverTenantParam;
import com.veldevel.ocp.obops.tenant.param.CheckPrimaryTenantInfoParam;
import com.veldevel.ocp.obops.tenant.param.CreateStandbyTenantParam;
import com.veldevel.ocp.obops.tenant.param.CreateTenantServiceNameParam;
import com.veldevel.ocp.obops.tenant.param.ModifyProtectionModeParam;
import com.veldevel.ocp.obops.tenant.param.ModifyStandbyRecoveryDelayParam;
import com.veldevel.ocp.obops.tenant.param.ModifyTenantLogRestoreSourceParam;
import com.veldevel.ocp.obops.tenant.param.ModifyTenantServiceNameParam;
import com.veldevel.ocp.obops.tenant.param.StartLogTransportParam;
import com.veldevel.ocp.obops.tenant.param.SuspendLogTransportParam;
import com.veldevel.ocp.obops.tenant.param.SwitchoverObTenantParam;
import com.veldevel.ocp.obops.tenant.param.TestBackupStorageConfigResult;
import com.veldevel.ocp.obops.tenant.param.TestBackupStorageParam;
import com.veldevel.ocp.obops.tenant.param.TestLogBackupStorageParam;

import java.util.List;

public interface McObTenantStandbyService {

    /**
     * Two overloads, one taking the standby's OCP cluster id and one taking only the tenant id;
     * both return a McTenantKey.
     */
    McTenantKey checkRebuildStandbyTenantPreconditions(Long standbyOcpClusterId, Long standbyTenantId);

    McTenantKey checkRebuildStandbyTenantPreconditions(Long standbyTenantId);

    /**
     * Takes the same (Long, Long) arguments as the first precondition overload but is a separate
     * method, so a caller must choose by name.
     */
    McTenantKey checkRebuildStandbyTenantCreationPreconditions(Long standbyClusterId, Long standbyTenantId);

    CheckPrimaryTenantResult checkPrimaryTenantInfo(Long clusterId, CheckPrimaryTenantInfoParam param);

    /**
     * This test is keyed by cluster id and the log test below by tenant id; both yield
     * TestBackupStorageConfigResult, the same type McBackupStorageChecker methods take as their
     * last argument.
     */
    TestBackupStorageConfigResult testBackupStorageConfig(Long clusterId, TestBackupStorageParam param);

    TestBackupStorageConfigResult testLogBackupStorageConfig(Long tenantId, TestLogBackupStorageParam param);

    TaskInstance createStandbyTenant(Long clusterId, CreateStandbyTenantParam param);

    /**
     * Being void, both overloads can report a failed verification only by throwing or through side
     * effects.
     */
    void verifyStandbyTenantLogSyncNormal(Long standbyOcpClusterId, Long standbyTenantId);

    void verifyStandbyTenantLogSyncNormal(Long standbyTenantId);

    /**
     * The pre-check and the switchover take the same parameters, so a caller can check with the
     * exact param it will then submit.
     */
    SwitchoverPreCheckResult switchoverObTenantPreCheck(Long tenantId, SwitchoverObTenantParam param);

    TaskInstance switchoverObTenant(Long tenantId, SwitchoverObTenantParam param);

    /**
     * The batch forms are keyed by cluster id and return lists of the same types the single-tenant
     * forms return.
     */
    List<SwitchoverPreCheckResult> batchSwitchoverObTenantPreCheck(Long clusterId, BatchSwitchoverTenantParam param);

    List<TaskInstance> batchSwitchoverObTenant(Long clusterId, BatchSwitchoverTenantParam param);

    List<TenantInfo> listSiblingTenants(Long tenantId);

    List<TenantInfo> getStandbyRelationTopo(Long tenantId);

    TaskInstance createTenantServiceName(Long tenantId, CreateTenantServiceNameParam param);

    TaskInstance modifyTenantServiceName(Long tenantId, ModifyTenantServiceNameParam param);

    /**
     * Pairs with modifyRestoreSource, which takes the same ModifyTenantLogRestoreSourceParam.
     */
    ModifyTenantLogSourcePreCheckResult modifyRestoreSourcePreCheck(Long tenantId,
            ModifyTenantLogRestoreSourceParam param);

    TaskInstance modifyRestoreSource(Long tenantId, ModifyTenantLogRestoreSourceParam param);

    TaskInstance modifyRecoveryDelay(Long tenantId, ModifyStandbyRecoveryDelayParam param);

    /**
     * These two take only a param object, with no tenant id, and return nothing.
     */
    void suspendLogTransport(SuspendLogTransportParam param);

    void startLogTransport(StartLogTransportParam param);

    TaskInstance modifyProtectionMode(Long tenantId, ModifyProtectionModeParam param);
}
