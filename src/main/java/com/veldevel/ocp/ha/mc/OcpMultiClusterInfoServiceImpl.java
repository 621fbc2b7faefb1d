/*
 * Serves the multi-cluster settings kept in the cluster config table. getInfo reads this OCP's id,
 * name and role rows and adds the build version, site address, registration status and live
 * status. listConfig pages the rows, with an optional exact-name filter. updateConfig changes one
 * row's value; before the row is saved, checkConfig keeps the heartbeat interval no larger than
 * the replication interval.
 */
package com.veldevel.ocp.ha.mc;

import com.veldevel.ocp.common.util.StringUtils;
import com.veldevel.ocp.core.config.OcpClusterProperty;
import com.veldevel.ocp.core.i18n.ErrorCodes;
import com.veldevel.ocp.core.mc.OcpClusterManager;
import com.veldevel.ocp.core.mc.enums.OcpClusterRole;
import com.veldevel.ocp.core.mc.management.model.OcpClusterConfig;
import com.veldevel.ocp.core.mc.management.model.OcpMultiClusterInfo;
import com.veldevel.ocp.core.metadb.repo.mc.LocalOcpClusterStatusRepository;
import com.veldevel.ocp.core.metadb.repo.mc.OcpClusterConfigEntity;
import com.veldevel.ocp.core.metadb.repo.mc.OcpClusterConfigRepository;
import com.veldevel.ocp.core.util.ExceptionUtils;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.info.BuildProperties;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Service
public class OcpMultiClusterInfoServiceImpl implements OcpMultiClusterInfoService {

    @Autowired
    private OcpClusterConfigRepository configRepository;
    @Autowired
    private BuildProperties buildProperties;
    @Autowired
    private OcpClusterProperty ocpClusterProperty;
    /**
     * Reported as the current OCP's address in getInfo; the localhost default applies when the
     * property is unset.
     */
    @Value("${ocp.site.url:http://localhost:8080}")
    private String ocpAddress;
    /**
     * When false, getInfo returns a bare info object and reads neither repository.
     */
    @Value("${ocp.multi-cluster.enabled:false}")
    private boolean multiClusterEnabled;
    @Autowired
    private LocalOcpClusterStatusRepository statusRepository;
    @Autowired(required = false)
    private OcpClusterManager ocpClusterManager;

    @Override
    public OcpMultiClusterInfo getInfo() {
        if (!multiClusterEnabled) {
            return OcpMultiClusterInfo.builder().multiClusterEnabled(false).build();
        }
        List<OcpClusterConfigEntity> configEntities = configRepository.findAll();
        // Keys rows by config name; Collectors.toMap throws IllegalStateException if two rows
        // share a name.
        Map<String, OcpClusterConfig> configMap = configEntities.stream()
                .map(OcpClusterConfig::new)
                .collect(Collectors.toMap(OcpClusterConfig::getName, t -> t));
        // Requires rows named ocp.cluster.id, ocp.cluster.name and ocp.cluster.role, and the id
        // value must parse as a long.
        Long id = Long.parseLong(configMap.get("ocp.cluster.id").getCurrentValue());
        String name = configMap.get("ocp.cluster.name").getCurrentValue();
        String role = configMap.get("ocp.cluster.role").getCurrentValue();
        // Keeps the text before the first hyphen, so a build version of 4.2.1-SNAPSHOT is reported
        // as 4.2.1.
        String version = buildProperties.getVersion().split("-")[0];
        OcpMultiClusterInfo.CurrentOcpInfo.CurrentOcpInfoBuilder currentOcpInfoBuilder =
                OcpMultiClusterInfo.CurrentOcpInfo.builder().id(id)
                        .name(name).role(OcpClusterRole.fromValue(role)).address(ocpAddress)
                        .version(version)
                        .registerStatus(null);
        // registerStatus stays null unless a local status row exists for this cluster id.
        statusRepository.findById(id).ifPresent(status -> {
            currentOcpInfoBuilder.registerStatus(status.getRegisterStatus());
        });
        // The live status comes from the cluster manager, not from the config table.
        currentOcpInfoBuilder.status(ocpClusterManager.getCurrentOcpCluster().getStatus());
        return OcpMultiClusterInfo.builder()
                .multiClusterEnabled(multiClusterEnabled)
                .currentOcpInfo(currentOcpInfoBuilder.build())
                .build();
    }

    @Override
    public Page<OcpClusterConfig> listConfig(Pageable pageable, String name) {
        Specification<OcpClusterConfigEntity> specification = buildSpecification(name);
        return configRepository.findAll(specification, pageable)
                .map(OcpClusterConfig::new);
    }

    /**
     * A null or empty name yields a null specification, which Spring Data JPA treats as no filter,
     * so the page spans every row; otherwise only rows whose name matches exactly are returned.
     */
    private Specification<OcpClusterConfigEntity> buildSpecification(String name) {
        if (StringUtils.isEmpty(name)) {
            return null;
        }

        return (root, criteriaQuery, criteriaBuilder) ->
                criteriaBuilder.equal(root.get("name"), name);
    }

    @Override
    @Transactional(rollbackFor = Throwable.class)
    public void updateConfig(Long id, String value) {
        Optional<OcpClusterConfigEntity> configEntity = configRepository.findById(id);
        // An unknown id fails with the invalid-id error before anything is changed.
        ExceptionUtils.require(configEntity.isPresent(), ErrorCodes.MC_OCP_CLUSTER_CONFIG_ID_INVALID, id);
        log.info("Change config {} to {}", configEntity.get().getCurrentValue(), value);
        // The new value is set before checkConfig so that the check sees it. A failed check throws
        // before save is reached, and rollbackFor Throwable rolls back the transaction on any
        // throwable.
        configEntity.get().setCurrentValue(value);
        checkConfig(configEntity.get());
        configRepository.save(configEntity.get());
    }

    // heartbeat interval must not exceed replication interval
    private void checkConfig(OcpClusterConfigEntity configEntity) {
        // Only the two interval rows are checked; every other name passes. The row being changed
        // supplies its new value, and the partner value is read from the stored rows. With
        // replication stored at 30, setting heartbeat to 45 fails, while setting it to 30 passes.
        if ("ocp.multi-cluster.heartbeat.interval.seconds".equals(configEntity.getName()) ||
                "ocp.multi-cluster.replication.interval.seconds".equals(configEntity.getName())) {
            long replicationInterval;
            long heartbeatInterval;
            if ("ocp.multi-cluster.heartbeat.interval.seconds".equals(configEntity.getName())) {
                Optional<OcpClusterConfigEntity> config = configRepository.findAll().stream()
                        .filter(e -> "ocp.multi-cluster.replication.interval.seconds".equals(e.getName()))
                        .findFirst();
                ExceptionUtils.require(config.isPresent(), ErrorCodes.MC_OCP_CLUSTER_CONFIG_NAME_NOT_FOUND,
                        "ocp.multi-cluster.replication.interval.seconds");
                // Both values must parse as longs; otherwise Long.parseLong throws
                // NumberFormatException.
                replicationInterval = Long.parseLong(config.get().getCurrentValue());
                heartbeatInterval = Long.parseLong(configEntity.getCurrentValue());
            } else {
                Optional<OcpClusterConfigEntity> config = configRepository.findAll().stream()
                        .filter(e -> "ocp.multi-cluster.heartbeat.interval.seconds".equals(e.getName()))
                        .findFirst();
                ExceptionUtils.require(config.isPresent(), ErrorCodes.MC_OCP_CLUSTER_CONFIG_NAME_NOT_FOUND,
                        "ocp.multi-cluster.heartbeat.interval.seconds");
                heartbeatInterval = Long.parseLong(config.get().getCurrentValue());
                replicationInterval = Long.parseLong(configEntity.getCurrentValue());
            }
            ExceptionUtils.require(heartbeatInterval <= replicationInterval,
                    ErrorCodes.MC_OCP_CLUSTER_CONFIG_REPLICATION_INTERVAL_LARGER_THAN_HEARTBEAT_INTERVAL_REQUIRED,
                    replicationInterval, heartbeatInterval);
        }
    }

}
