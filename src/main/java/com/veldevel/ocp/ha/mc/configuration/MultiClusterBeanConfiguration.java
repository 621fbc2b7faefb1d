/*
 * Spring configuration that builds the multi-cluster beans and is loaded only when the property
 * ocp.multi-cluster.enabled equals "true". It creates the cluster manager and a scheduler, then
 * the replication chain: task manager, then engine, then scheduler, running on a one-worker
 * executor. Operator factories share one connection-properties builder, and the checkers and
 * services are built on top of them. A remote call engine is started only if a leader cluster is
 * already known. Shared platform services come in through autowired fields, while beans defined
 * here are mostly passed as method parameters so Spring creates them in dependency order.
 */
package com.veldevel.ocp.ha.mc.configuration;

import com.veldevel.ocp.core.distributed.lock.LockManager;
import com.veldevel.ocp.core.i18n.I18nService;
import com.veldevel.ocp.core.mc.OcpClusterManager;
import com.veldevel.ocp.core.mc.connection.OcpMetadbConnectProperties;
import com.veldevel.ocp.core.mc.management.model.OcpCluster;
import com.veldevel.ocp.core.mc.operation.RemoteCallEngine;
import com.veldevel.ocp.core.mc.operation.configuration.RemoteCallConfig;
import com.veldevel.ocp.core.mc.operation.configuration.RemoteCallDependency;
import com.veldevel.ocp.core.mc.replication.ReplicationEngine;
import com.veldevel.ocp.core.mc.replication.manager.ReplicationTaskManager;
import com.veldevel.ocp.core.mc.replication.manager.ReplicationTaskManagerImpl;
import com.veldevel.ocp.core.mc.scheduler.MultiClusterScheduleTaskManager;
import com.veldevel.ocp.core.metadb.repo.mc.ReplicationTaskDefinitionRepository;
import com.veldevel.ocp.core.metadb.repo.mc.ReplicationTaskInstanceRepository;
import com.veldevel.ocp.core.metadb.repo.task.TaskInstanceOverviewRepository;
import com.veldevel.ocp.core.task.engine.manager.TaskInstanceManager;
import com.veldevel.ocp.core.thread.ThreadPoolManager;
import com.veldevel.ocp.core.thread.model.TaskExecutorConfig;
import com.veldevel.ocp.ha.mc.McConnectPropertiesBuilder;
import com.veldevel.ocp.ha.mc.McObClusterOperationService;
import com.veldevel.ocp.ha.mc.McObClusterOperatorFactory;
import com.veldevel.ocp.ha.mc.McObProxyClusterOperationService;
import com.veldevel.ocp.ha.mc.McObTenantAccessorFactory;
import com.veldevel.ocp.ha.mc.McObTenantStandbyService;
import com.veldevel.ocp.ha.mc.McOdpPasswordOperatorFactory;
import com.veldevel.ocp.ha.mc.McStandbyRecoveryDelayHelper;
import com.veldevel.ocp.ha.mc.McTenantBackupHelper;
import com.veldevel.ocp.ha.mc.OcpMultiClusterService;
import com.veldevel.ocp.ha.mc.OcpMultiClusterServiceImpl;
import com.veldevel.ocp.ha.mc.OcpMultiClusterSyncService;
import com.veldevel.ocp.ha.mc.OcpMultiClusterSyncServiceImpl;
import com.veldevel.ocp.ha.mc.lock.McLockManager;
import com.veldevel.ocp.ha.mc.operation.McLogBackupStandbyTenantOperator;
import com.veldevel.ocp.ha.mc.operation.McNetworkStandbyTenantOperator;
import com.veldevel.ocp.ha.mc.operation.McObClusterOperationServiceImpl;
import com.veldevel.ocp.ha.mc.operation.McObProxyClusterOperationServiceImpl;
import com.veldevel.ocp.ha.mc.operation.McObTenantStandbyServiceImpl;
import com.veldevel.ocp.ha.mc.operation.checker.McBackupStorageCheckHelper;
import com.veldevel.ocp.ha.mc.operation.checker.McBackupStorageCheckerImpl;
import com.veldevel.ocp.ha.mc.operation.factory.McConnectPropertiesBuilderImpl;
import com.veldevel.ocp.ha.mc.operation.factory.McObClusterOperatorFactoryImpl;
import com.veldevel.ocp.ha.mc.operation.factory.McObTenantAccessorFactoryImpl;
import com.veldevel.ocp.ha.mc.operation.factory.McOdpPasswordOperatorFactoryImpl;
import com.veldevel.ocp.ha.mc.operation.helper.McObClusterOperationChecker;
import com.veldevel.ocp.ha.mc.operation.helper.McObTenantOperationChecker;
import com.veldevel.ocp.ha.mc.operation.helper.McStandbyRecoveryDelayHelperImpl;
import com.veldevel.ocp.ha.mc.operation.helper.McTenantBackupHelperImpl;
import com.veldevel.ocp.ha.mc.operation.helper.McTenantOperationHelperImpl;
import com.veldevel.ocp.ha.mc.scheduler.ReplicationTaskScheduler;
import com.veldevel.ocp.ha.mc.scheduler.ReplicationTaskSchedulerImpl;
import com.veldevel.ocp.obops.cluster.ClusterDaoManager;
import com.veldevel.ocp.obproxyops.ObproxyOperationManager;
import com.veldevel.ocp.obproxyops.ObproxyService;
import com.veldevel.ocp.service.credential.CredentialService;
import com.veldevel.ocp.service.obproxy.ObproxySysUserService;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.Resource;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Without the property set to exactly "true", none of these beans or their fields are created, so
 * code outside this class that injects them would find no candidate.
 */
@Configuration
@ConditionalOnProperty(name = "ocp.multi-cluster.enabled", havingValue = "true")
@Slf4j
public class MultiClusterBeanConfiguration {

    /**
     * Only used when assembling the RemoteCallEngine dependency bundle, together with the manager
     * fields below.
     */
    @Autowired
    private LockManager lockManager;

    @Autowired
    private ThreadPoolManager threadPoolManager;

    @Autowired
    private TaskInstanceManager taskInstanceManager;

    /**
     * Handed to the remote call engine so it can work with task instance overviews alongside the
     * task instance manager.
     */
    @Autowired
    private TaskInstanceOverviewRepository taskInstanceOverviewRepository;
    /**
     * Used for two purposes: the connection-properties builder gets it, and the cluster operation
     * service gets it.
     */
    @Autowired
    private CredentialService credentialService;
    /**
     * Shared by the cluster operation checker and the cluster operation service.
     */
    @Autowired
    private ClusterDaoManager clusterDaoManager;
    @Autowired
    private I18nService i18nService;
    @Autowired
    private ObproxyService obproxyService;
    @Autowired
    private ObproxyOperationManager obproxyOperationManager;
    @Autowired
    private ObproxySysUserService obproxySysUserService;
    /**
     * Injected by bean name rather than by type, so this is the metadb transaction manager
     * specifically. It is used only to build the TransactionTemplate given to the remote call
     * engine.
     */
    @Resource(name = "metaTransactionManager")
    private PlatformTransactionManager platformTransactionManager;

    /**
     * Runs after field injection. It only logs, which confirms that the conditional configuration
     * was picked up.
     */
    @PostConstruct
    public void init() {
        log.info("ocp multi cluster bean configuration done");
    }

    /**
     * Spring calls stop() on this manager when the context shuts down. The same instance is passed
     * into the replication engine, the operator factory, the checker, the operation service and
     * the remote call engine.
     */
    @Bean(destroyMethod = "stop")
    public OcpClusterManager ocpClusterManager() {
        return new OcpClusterManager();
    }

    /**
     * The method parameter shadows the field of the same name, so the injected parameter is what
     * builds the scheduler, passing the name and the value 4 to newTaskScheduler.
     */
    @Bean("multiClusterScheduler")
    public ThreadPoolTaskScheduler multiClusterScheduler(ThreadPoolManager threadPoolManager) {
        return threadPoolManager.newTaskScheduler("multi-cluster-task-scheduler", 4);
    }

    /**
     * DependsOn forces the named scheduler to initialise first. The parameter name matches that
     * bean name, which lets Spring choose it if several ThreadPoolTaskScheduler beans exist.
     */
    @Bean
    @DependsOn("multiClusterScheduler")
    public MultiClusterScheduleTaskManager multiClusterScheduleTaskManager(ThreadPoolTaskScheduler multiClusterScheduler) {
        return new MultiClusterScheduleTaskManager(multiClusterScheduler);
    }

    @Bean
    public OcpMultiClusterService ocpMultiClusterService() {
        return new OcpMultiClusterServiceImpl();
    }

    @Bean
    public OcpMultiClusterSyncService ocpMultiClusterSyncService() {
        return new OcpMultiClusterSyncServiceImpl();
    }

    /**
     * Wraps the definition and instance repositories, and is shared by the replication engine and
     * the replication scheduler below.
     */
    @Bean
    public ReplicationTaskManager replicationTaskManager(ReplicationTaskDefinitionRepository taskDefinitionRepository,
            ReplicationTaskInstanceRepository taskInstanceRepository) {
        return new ReplicationTaskManagerImpl(taskDefinitionRepository, taskInstanceRepository);
    }

    /**
     * Gets the cluster manager so that replication work can reach the clusters the manager tracks.
     */
    @Bean
    public ReplicationEngine replicationEngine(ReplicationTaskManager replicationTaskManager,
            OcpClusterManager ocpClusterManager) {
        return new ReplicationEngine(replicationTaskManager, ocpClusterManager);
    }

    /**
     * The config asks for no idle core threads, at most one worker and a queue capacity of 0. At
     * most one replication task can run at a time, and a second submission has no queue to wait
     * in.
     */
    @Bean("replicationTaskExecutor")
    public ThreadPoolTaskExecutor replicationTaskExecutor(ThreadPoolManager threadPoolManager) {
        TaskExecutorConfig config = TaskExecutorConfig.builder()
                .name("replication-task-executor")
                .corePoolSize(0)
                .maxPoolSize(1)
                .queueCapacity(0)
                .build();
        return threadPoolManager.newTaskExecutor(config);
    }

    /**
     * The executor parameter's name matches the replicationTaskExecutor bean, so the scheduler
     * runs tasks on that one-worker pool.
     */
    @Bean
    public ReplicationTaskScheduler replicationTaskScheduler(ReplicationTaskManager replicationTaskManager,
            ReplicationEngine replicationEngine, ThreadPoolTaskExecutor replicationTaskExecutor) {
        return new ReplicationTaskSchedulerImpl(replicationTaskManager, replicationEngine, replicationTaskExecutor);
    }

    /**
     * Builds cluster connection properties with the credential service. Both the cluster operator
     * factory and the tenant accessor factory reuse this one instance.
     */
    @Bean
    public McConnectPropertiesBuilder mcConnectPropertiesBuilder() {
        return new McConnectPropertiesBuilderImpl(credentialService);
    }

    /**
     * Combines the cluster manager with the shared properties builder, and is itself the factory
     * the cluster operation checker uses.
     */
    @Bean
    public McObClusterOperatorFactory mcObClusterOperatorFactory(OcpClusterManager ocpClusterManager,
            McConnectPropertiesBuilder mcConnectPropertiesBuilder) {
        return new McObClusterOperatorFactoryImpl(ocpClusterManager, mcConnectPropertiesBuilder);
    }

    @Bean
    public McObTenantAccessorFactory mcObTenantAccessorFactory(
            McConnectPropertiesBuilder mcConnectPropertiesBuilder) {
        return new McObTenantAccessorFactoryImpl(mcConnectPropertiesBuilder);
    }

    @Bean
    public McOdpPasswordOperatorFactory mcOdpPasswordOperatorFactory() {
        return new McOdpPasswordOperatorFactoryImpl();
    }

    /**
     * The standby operators, checkers and helpers from here on are built with no-argument
     * constructors, so this class passes them nothing.
     */
    @Bean
    public McNetworkStandbyTenantOperator mcNetworkStandbyTenantOperator() {
        return new McNetworkStandbyTenantOperator();
    }

    @Bean
    public McLogBackupStandbyTenantOperator mcLogBackupStandbyTenantOperator() {
        return new McLogBackupStandbyTenantOperator();
    }

    @Bean
    public McObTenantOperationChecker mcObTenantOperationChecker() {
        return new McObTenantOperationChecker();
    }

    /**
     * The bean is registered as mcSwitchClusterChecker, although its type is
     * McObClusterOperationChecker. The service below receives it by type through a parameter with
     * a different name.
     */
    @Bean
    public McObClusterOperationChecker mcSwitchClusterChecker(OcpClusterManager ocpClusterManager,
            McObClusterOperatorFactory mcObClusterOperatorFactory) {
        return new McObClusterOperationChecker(ocpClusterManager,
                clusterDaoManager, mcObClusterOperatorFactory, i18nService);
    }

    /**
     * Wires the multi-cluster service, the checker and the cluster manager from Spring together
     * with the cluster DAO manager, the task instance manager and the credential service from
     * fields.
     */
    @Bean
    public McObClusterOperationService mcObClusterOperationService(OcpMultiClusterService ocpMultiClusterService,
            McObClusterOperationChecker mcObClusterOperationChecker, OcpClusterManager ocpClusterManager) {
        return new McObClusterOperationServiceImpl(ocpMultiClusterService, mcObClusterOperationChecker,
                clusterDaoManager, taskInstanceManager, ocpClusterManager, credentialService);
    }

    @Bean
    public McObTenantStandbyService mcObTenantStandbyService() {
        return new McObTenantStandbyServiceImpl();
    }

    @Bean
    public McTenantBackupHelper mcTenantBackupHelper() {
        return new McTenantBackupHelperImpl();
    }

    @Bean
    public McStandbyRecoveryDelayHelper mcStandbyRecoveryDelayHelper() {
        return new McStandbyRecoveryDelayHelperImpl();
    }

    @Bean
    public McObProxyClusterOperationService mcObProxyClusterOperationService() {
        return new McObProxyClusterOperationServiceImpl();
    }

    /**
     * The return type is the implementation class, not an interface, so the bean is known to
     * Spring by that concrete type.
     */
    @Bean
    public McTenantOperationHelperImpl mcTenantOperationHelper() {
        return new McTenantOperationHelperImpl();
    }

    @Bean
    public McBackupStorageCheckerImpl mcBackupStorageChecker() {
        return new McBackupStorageCheckerImpl();
    }

    @Bean
    public McBackupStorageCheckHelper mcBackupStorageCheckHelper() {
        return new McBackupStorageCheckHelper();
    }

    /**
     * First bundles every collaborator into a RemoteCallDependency, including a new
     * TransactionTemplate over the metadb transaction manager. It then chooses between two
     * constructors depending on whether a leader cluster is known right now.
     */
    @Bean
    public RemoteCallEngine remoteCallEngine(OcpClusterManager ocpClusterManager) {
        RemoteCallDependency dependency = RemoteCallDependency.builder()
                .lockManager(lockManager)
                .threadPoolManager(threadPoolManager)
                .ocpClusterManager(ocpClusterManager)
                .taskInstanceManager(taskInstanceManager)
                .taskInstanceOverviewRepository(taskInstanceOverviewRepository)
                .transactionTemplate(new TransactionTemplate(platformTransactionManager))
                .build();

        // Without a leader cluster the engine is created but not started
        OcpCluster leaderOcpCluster = ocpClusterManager.getLeaderOcpCluster();
        // The leader is looked up only once, when the bean is created. A leader that appears later
        // does not start this engine from here, because only the dependency-only constructor is
        // used in that case.
        if (leaderOcpCluster == null) {
            return new RemoteCallEngine(dependency);
        }

        // The leader's metadb connection properties are the only setting put into
        // RemoteCallConfig.
        OcpMetadbConnectProperties leaderConnectProperties = leaderOcpCluster.getConnectProperties();
        RemoteCallConfig config = RemoteCallConfig.builder()
                .leaderConnectProperties(leaderConnectProperties)
                .build();
        RemoteCallEngine remoteCallEngine = new RemoteCallEngine(config, dependency);
        // startup() runs before the bean is returned, so every injection point receives an engine
        // that is already started whenever a leader existed at creation time.
        remoteCallEngine.startup();

        return remoteCallEngine;
    }

    /**
     * Registered under the name mcLockManager with the LockManager type, so it can be told apart
     * from the LockManager injected into the field above by using that name.
     */
    @Bean
    LockManager mcLockManager() {
        return new McLockManager();
    }
}
