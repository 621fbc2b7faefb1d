package com.veldevel.ocp.core.thread;

import com.veldevel.ocp.core.thread.model.TaskExecutorConfig;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

@Configuration
public class ThreadPoolConfiguration {

    @Bean
    public ThreadPoolTaskExecutor tenantOperationExecutor(ThreadPoolManager threadPoolManager) {
        return threadPoolManager.newTaskExecutor(TaskExecutorConfig.builder()
                .name("tenant-operation-executor")
                .corePoolSize(8)
                .maxPoolSize(8)
                .queueCapacity(1000)
                .build());
    }
}
