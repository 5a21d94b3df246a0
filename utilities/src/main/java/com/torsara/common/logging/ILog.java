/*
 * Logging contract with one method per severity plus exception reporting, and sub-logs obtained
 * from either a name or an object.
 */
package com.torsara.common.logging;

public interface ILog {

    ILog getSubLog(String name);

    ILog getSubLog(Object type);

    void verbose(String format, Object... args);

    void debug(String format, Object... args);

    void info(String format, Object... args);

    void warn(String format, Object... args);

    void error(String format, Object... args);

    /**
     * Calls whose arguments are all Strings bind to these overloads, because String... is more
     * specific than Object....
     */
    void verbose(String format, String... args);

    void debug(String format, String... args);

    void info(String format, String... args);

    void warn(String format, String... args);

    void error(String format, String... args);

    void exception(Throwable ex, String methodName);
}
