/*
 * Supplies the current DateTime for Clock, and subclasses may override getTime.
 */
package com.torsara.utilities;

import org.joda.time.DateTime;

public class TimeProvider
{
	public DateTime getTime()
	{
		return DateTime.now();
	}
}
