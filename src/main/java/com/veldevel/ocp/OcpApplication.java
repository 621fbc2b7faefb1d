/*
 * Starts the Spring Boot application, registers the JPA transaction manager under two bean names,
 * and after injection seeds the cluster config table from the settings. Async execution uses
 * class-based proxies, so async beans without interfaces are proxied too.
 */
package com.veldevel.ocp;

import com.veldevel.ocp.core.metadb.repo.mc.OcpClusterConfigEntity;
import com.veldevel.ocp.core.metadb.repo.mc.OcpClusterConfigRepository;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import jakarta.annotation.PostConstruct;
import jakarta.persistence.EntityManagerFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.core.env.Environment;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.transaction.PlatformTransactionManager;

@SpringBootApplication
@EnableAsync(proxyTargetClass = true)
public class OcpApplication {

    /**
     * The settings copied into config rows, each under its own name.
     */
    private static final List<String> CLUSTER_CONFIG_NAMES = List.of("ocp.cluster.id", "ocp.cluster.name",
            "ocp.cluster.role", "ocp.multi-cluster.heartbeat.interval.seconds",
            "ocp.multi-cluster.replication.interval.seconds");

    @Autowired
    private OcpClusterConfigRepository configRepository;
    @Autowired
    private Environment environment;

    public static void main(String[] args) {
        SpringApplication.run(OcpApplication.class, args);
    }

    /**
     * Static and named both metaTransactionManager and transactionManager, so code asking for
     * either name gets this one JPA manager.
     */
    @Bean({"metaTransactionManager", "transactionManager"})
    public static PlatformTransactionManager metaTransactionManager(EntityManagerFactory entityManagerFactory) {
        return new JpaTransactionManager(entityManagerFactory);
    }

    /**
     * Writes this OCP cluster's config rows from the settings at first start, only where absent.
     */
    @PostConstruct
    public void initClusterConfig() {
        // Rows already stored are never overwritten, so later edits to these settings do not reach
        // them.
        Set<String> present = configRepository.findAll().stream()
                .map(OcpClusterConfigEntity::getName).collect(Collectors.toSet());
        // getRequiredProperty throws IllegalStateException when a needed setting is missing, which
        // stops startup.
        CLUSTER_CONFIG_NAMES.stream().filter(name -> !present.contains(name))
                .forEach(name -> configRepository.save(OcpClusterConfigEntity.builder()
                        .name(name).currentValue(environment.getRequiredProperty(name)).build()));
    }
}
