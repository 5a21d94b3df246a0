/*
 * Stand-in for the content provider of the device's setup app,
 * content://com.torsara.edusetup: the one row that describes the device
 * (EDU_ID, EDU_TOKEN, EDU_NAME, TV_SET, ENVIRONMENT, TIME_ZONE). An insert
 * replaces that row.
 */
package com.torsara.stubs.provider;

import android.content.ContentValues;
import android.net.Uri;

public class EduSetupProvider extends TableProvider {

    public static final String AUTHORITY = "com.torsara.edusetup";

    public EduSetupProvider() {
        super("EDU_SETUP", "_id INTEGER PRIMARY KEY, EDU_ID TEXT, EDU_TOKEN TEXT, EDU_NAME TEXT,"
                + " TV_SET TEXT, ENVIRONMENT TEXT, TIME_ZONE TEXT");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        delete(uri, null, null);
        return super.insert(uri, values);
    }
}
