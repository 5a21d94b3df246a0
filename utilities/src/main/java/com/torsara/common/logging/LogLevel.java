/*
 * Five severity levels, Verbose through Error; ordinal() and compareTo follow this declaration
 * order.
 */
package com.torsara.common.logging;

public enum LogLevel {
    Verbose,
    Debug,
    Info,
    Warning,
    Error
}
