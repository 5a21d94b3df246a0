/*
 * now() delegates to the public static Provider, so assigning another TimeProvider changes it for
 * every caller.
 */
package com.torsara.utilities;

import org.joda.time.DateTime;

public class Clock {
public static TimeProvider Provider = new TimeProvider();

	public static DateTime now()
	{
		return Provider.getTime();
	}

}
