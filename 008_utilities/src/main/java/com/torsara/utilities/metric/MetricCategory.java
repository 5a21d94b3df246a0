package com.torsara.utilities.metric;

/**
 * Represents the category hierarchy of a metric.
 */
public enum MetricCategory
{
    /**
     * Jackson writes these constants by name, so renaming one changes the serialized value.
     */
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
    SSHTunnel,
    CommandReceiver,
    TvController,
    Max
}
