package com.raven.ravensdk.util;

/**
 * Holds the single {@link Logger} instance.
 */
public abstract class LoggerHolder {
    /** {@link Logger} instance */
    public static final Logger instance = new Logger(0);
}
