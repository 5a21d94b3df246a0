/*
 * Writes log lines to Android's logcat with the tag "app/name" and the level as a prefix, and
 * writes only levels in the enabled set. Sub-logs share their parent's set object, so enabling or
 * disabling a level on any of them affects all of them. Access to the set is synchronized on the
 * set itself.
 */
package com.torsara.utilities.logging;

import android.util.Log;

import com.torsara.common.logging.BaseLog;
import com.torsara.common.logging.ILog;
import com.torsara.common.logging.LogLevel;

import java.util.EnumSet;

public class AndroidLog extends BaseLog {

	private final EnumSet<LogLevel> _levels;
	private final String _appName;
	private final String _name;

	public AndroidLog(String appName) {
		// All levels start enabled, and the root log is named Main.
		this(appName, "Main", EnumSet.allOf(LogLevel.class));
	}

	private AndroidLog(String appName, String name, EnumSet<LogLevel> levels) {
		_appName = appName;
		_name = name;
		_levels = levels;
	}

	public boolean isEnabled(LogLevel level) {
		synchronized (_levels) {
			return _levels.contains(level);
		}
	}

	public void enable(LogLevel level) {
		synchronized (_levels) {
			_levels.add(level);
		}
	}

	public void disable(LogLevel level) {
		synchronized (_levels) {
			_levels.remove(level);
		}
	}

	public void log(LogLevel level, String format, String... args) {
		// With no args the format is used as is, so a '%' in it is printed unchanged instead of
		// being parsed.
		String message = (args.length == 0) ? format : String.format(format, (Object[]) args);
		log(level, message, getFullName());
	}

	private void log(LogLevel level, String message, String tag) {
		if (isEnabled(level) == false) return;

		String logMessage = String.format("[%s] %s", level, message);
		// A level with no case here writes nothing.
		switch (level) {
			case Verbose:
				Log.v(tag, logMessage);
				break;

			case Debug:
				Log.d(tag, logMessage);
				break;

			case Info:
				Log.i(tag, logMessage);
				break;

			case Warning:
				Log.w(tag, logMessage);
				break;

			case Error:
				Log.e(tag, logMessage);
				break;
		}

	}

	private String getFullName() {
		return String.format("%s/%s", _appName, _name);
	}

	@Override
	public ILog getSubLog(String name) {
		// Passes the same EnumSet, not a copy, which is why level changes are shared.
		return new AndroidLog(_appName, name, _levels);
	}
}
