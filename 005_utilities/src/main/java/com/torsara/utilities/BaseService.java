/*
 * Base service with the same startup as BaseActivity: it builds Utilities, records the version,
 * then loads settings. onBind returns null, so it cannot be bound.
 */
package com.torsara.utilities;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class BaseService extends Service 
{
	protected Utilities utilities;
	
	@Override
	public IBinder onBind(Intent intent) 
	{
		return null;
	}

	@Override
    public void onCreate() 
	{
        super.onCreate();
		utilities = new Utilities(this);
		Utilities.updateVersionDatabase();
		AppSettings.loadProperties(this);
	}	
}
