/*
 * Stand-in for the maker's internal logging library, which no registry serves: only the members that
 * GradleComponentGraphBuilder calls, handed on to SLF4J (whose "{}" placeholders the messages use).
 */
package com.veracode.shaded.security.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SecureLogger {
    private final Logger logger;

    private SecureLogger(Logger logger) {
        this.logger = logger;
    }

    public static SecureLogger getLogger(Class<?> clazz) {
        return new SecureLogger(LoggerFactory.getLogger(clazz));
    }

    public void debug(String message, Throwable throwable) {
        logger.debug(message, throwable);
    }

    public void debug(String format, Object... arguments) {
        logger.debug(format, arguments);
    }
}
