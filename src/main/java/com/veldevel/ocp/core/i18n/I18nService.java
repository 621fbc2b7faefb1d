/*
 * Turns message keys and error codes into text in the locale bound to the current thread.
 */
package com.veldevel.ocp.core.i18n;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

@Service
public class I18nService {

    @Autowired
    private MessageSource messageSource;

    public String i18n(String key, Object... args) {
        // The key doubles as the default message, so a missing key returns the key itself instead
        // of throwing.
        return messageSource.getMessage(key, args, key, LocaleContextHolder.getLocale());
    }

    public String getLocalizedMessage(ErrorCode errorCode, Object[] args) {
        return i18n(errorCode.getKey(), args);
    }
}
