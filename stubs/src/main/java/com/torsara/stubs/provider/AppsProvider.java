/*
 * Stand-in for the content provider of the device's app registry,
 * content://com.torsara.apps: the version table, one row an application
 * (APPLICATION, VERSION, TIME).
 */
package com.torsara.stubs.provider;

public class AppsProvider extends TableProvider {

    public static final String AUTHORITY = "com.torsara.apps";

    public AppsProvider() {
        super("VERSIONS", "_id INTEGER PRIMARY KEY, APPLICATION TEXT, VERSION INTEGER, TIME TEXT");
    }
}
