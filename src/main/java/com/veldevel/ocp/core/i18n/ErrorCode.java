/*
 * An error's message key, used by I18nService, and its code, used in exception messages.
 */
package com.veldevel.ocp.core.i18n;

public interface ErrorCode {

    String getKey();

    String getCode();
}
