package com.veldevel.ocp.core.util;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Beans for code that is not a bean itself. Several contexts of this program can run in one JVM (one per OCP
 * cluster in tests): a thread bound to a context with bind() gets that context's beans, any other thread those
 * of the last context started. Registered in META-INF/spring.factories, so it is set before any bean is made.
 */
public class BeanUtils implements ApplicationContextInitializer<ConfigurableApplicationContext> {

    private static volatile ApplicationContext context;
    private static final ThreadLocal<ApplicationContext> BOUND = new ThreadLocal<>();

    @Override
    public void initialize(ConfigurableApplicationContext applicationContext) {
        context = applicationContext;
    }

    public static <T> T getBean(Class<T> type) {
        ApplicationContext bound = BOUND.get();
        return (bound != null ? bound : context).getBean(type);
    }

    public static void bind(ApplicationContext applicationContext, Runnable runnable) {
        ApplicationContext previous = BOUND.get();
        BOUND.set(applicationContext);
        try {
            runnable.run();
        } finally {
            BOUND.set(previous);
        }
    }
}
