/*
 * Static helpers that forward to the one java.util.logging logger named mediation, so that
 * logger's level and handlers decide what appears. Under the default configuration the level is
 * INFO, so fine messages are dropped.
 */
package com.unity3d.mediation.logger;

import java.util.logging.Level;

/**
 * SDK-wide logging over java.util.logging.
 */
public class Logger {
    public static final java.util.logging.Logger LOG = java.util.logging.Logger.getLogger("mediation");

    public static void fine(String message) {
        LOG.fine(message);
    }

    public static void info(String message) {
        LOG.info(message);
    }

    public static void severe(String message) {
        LOG.severe(message);
    }

    public static void severe(String message, Throwable throwable) {
        LOG.log(Level.SEVERE, message, throwable);
    }

    /**
     * String.valueOf uses the throwable's toString as the message and turns a null throwable into
     * the text null.
     */
    public static void severe(Throwable throwable) {
        LOG.log(Level.SEVERE, String.valueOf(throwable), throwable);
    }
}
