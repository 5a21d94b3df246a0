/*
 * Enumerates the categories a metric can belong to, with Max declared last.
 */
package com.torsara.utilities.metric;

public enum MetricCategory {
    Application,
    Messaging,
    Social,
    Download,
    Apps,
    Player,
    EduCommand,
    EduWatcher,
    EduUpdater,
    LogWriter,
    SshTunnel,
    CommandReceiver,
    TvController,
    Max
}
