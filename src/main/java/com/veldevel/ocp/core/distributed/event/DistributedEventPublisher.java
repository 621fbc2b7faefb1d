/*
 * Hands each event to this Spring context's ApplicationEventPublisher, which delivers it to the
 * context's matching listeners.
 */
package com.veldevel.ocp.core.distributed.event;

import jakarta.annotation.Resource;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Component;

@Component
public class DistributedEventPublisher {

    @Resource
    private ApplicationEventPublisher applicationEventPublisher;

    public void publishEvent(Object event) {
        applicationEventPublisher.publishEvent(event);
    }
}
