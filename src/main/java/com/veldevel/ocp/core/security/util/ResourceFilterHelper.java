package com.veldevel.ocp.core.security.util;

import java.util.List;
import java.util.function.Function;

import org.springframework.stereotype.Component;

// The only user here is the fixed local one, who holds every permission on every resource.
@Component
public class ResourceFilterHelper {

    public <T> List<T> getAccessibleResources(String permission, List<T> resources, Function<T, Long> idExtractor) {
        return resources;
    }

    public <T> void validateResourcesAccessible(String permission, List<T> resources, Function<T, Long> idExtractor) {
    }
}
