package com.veldevel.ocp.core.thread.decorator;

import java.util.Locale;
import java.util.concurrent.Callable;

import org.springframework.context.i18n.LocaleContextHolder;

public class LocaleDecorator {

    public <T> Callable<T> decorate(Callable<T> callable) {
        Locale locale = LocaleContextHolder.getLocale();
        return () -> {
            LocaleContextHolder.setLocale(locale);
            try {
                return callable.call();
            } finally {
                LocaleContextHolder.resetLocaleContext();
            }
        };
    }
}
