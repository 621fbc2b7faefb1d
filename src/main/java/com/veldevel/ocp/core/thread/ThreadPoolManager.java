package com.veldevel.ocp.core.thread;

import com.veldevel.ocp.core.thread.model.TaskExecutorConfig;
import com.veldevel.ocp.core.util.BeanUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.core.task.TaskDecorator;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.stereotype.Component;

@Component
public class ThreadPoolManager {

    @Autowired
    private ApplicationContext applicationContext;

    public ThreadPoolTaskScheduler newTaskScheduler(String name, int poolSize) {
        ThreadPoolTaskScheduler scheduler = new ThreadPoolTaskScheduler();
        scheduler.setThreadNamePrefix(name + "-");
        scheduler.setPoolSize(poolSize);
        scheduler.setTaskDecorator(bindContext());
        scheduler.initialize();
        return scheduler;
    }

    public ThreadPoolTaskExecutor newTaskExecutor(TaskExecutorConfig config) {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        executor.setThreadNamePrefix(config.getName() + "-");
        executor.setCorePoolSize(config.getCorePoolSize());
        executor.setMaxPoolSize(config.getMaxPoolSize());
        executor.setQueueCapacity(config.getQueueCapacity());
        executor.setTaskDecorator(bindContext());
        executor.initialize();
        return executor;
    }

    // the tasks run with this program's context bound (BeanUtils), whichever context started last
    private TaskDecorator bindContext() {
        return task -> () -> BeanUtils.bind(applicationContext, task);
    }
}
