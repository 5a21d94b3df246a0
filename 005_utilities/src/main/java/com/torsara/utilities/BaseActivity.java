/*
 * Base activity that, on creation, builds Utilities, which blocks until device info loads, records
 * the app version, then loads settings that need the environment.
 */
package com.torsara.utilities;

import android.app.Activity;
import android.os.Bundle;

public class BaseActivity extends Activity
{
	protected Utilities utilities;
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
		utilities = new Utilities(this);
		Utilities.updateVersionDatabase();
		AppSettings.loadProperties(this);
    }

}
