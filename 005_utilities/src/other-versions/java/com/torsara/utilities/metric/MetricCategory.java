/*
 * A fixed set of categories; each MetricProvider key starts with one of these names.
 */
package com.torsara.utilities.metric;

public enum MetricCategory {
    Application, Player, Messaging, Social, Download, Apps
}
