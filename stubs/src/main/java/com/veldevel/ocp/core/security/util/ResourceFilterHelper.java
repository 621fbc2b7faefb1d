// Stand-in for the platform's permission filter: the fixed local user of AuthenticationFacade holds
// every permission on every resource.
package com.veldevel.ocp.core.security.util;

import java.util.List;
import java.util.function.Function;

import org.springframework.stereotype.Component;

@Component
public class ResourceFilterHelper {

    public <T> List<T> getAccessibleResources(String permission, List<T> resources, Function<T, Long> idExtractor) {
        return resources;
    }

    public <T> void validateResourcesAccessible(String permission, List<T> resources, Function<T, Long> idExtractor) {
    }
}
