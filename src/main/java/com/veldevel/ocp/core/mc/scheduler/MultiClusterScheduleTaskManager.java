package com.veldevel.ocp.core.mc.scheduler;

import lombok.RequiredArgsConstructor;

import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;

@RequiredArgsConstructor
public class MultiClusterScheduleTaskManager {
    private final ThreadPoolTaskScheduler scheduler;
}
