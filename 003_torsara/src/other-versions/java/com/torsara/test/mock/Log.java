/*
 * Sends every log level to the libGDX application log under one fixed tag prefix. Each level
 * method formats its message with its arguments through String.format, and every sub-log is this
 * same instance.
 */
package com.torsara.test.mock;

import com.badlogic.gdx.Gdx;
import com.torsara.common.logging.ILog;
import com.torsara.common.logging.LogLevel;

public class Log implements ILog {

	private static final String TAG = "TorsaraTest";
	
	@Override
	public void verbose(String message, String... format) {
	    log(LogLevel.Verbose, message, format);
	}

	@Override
	public void debug(String message, String... format) {
	    log(LogLevel.Debug, message, format);
	}

	@Override
	public void info(String message, String... format) {
	    log(LogLevel.Info, message, format);
	}

	@Override
	public void warn(String message, String... format) {
	    log(LogLevel.Warning, message, format);
	}

	@Override
	public void error(String message, String... format) {
	    log(LogLevel.Error, message, format);
	}

	@Override
	public void exception(Exception exception, String message) {
	    // The empty string is passed as a single format argument, which String.format ignores if
	    // unused; the stack trace goes to standard error separately.
	    log(LogLevel.Error, message, "");
	    exception.printStackTrace();
	}

	public void log(LogLevel logLevel, String message, String... format) {
	    // Messages are dropped while no libGDX application exists. The tag is TAG and the level
	    // name joined by a slash, for example TAG/Debug.
	    if (Gdx.app != null) {
	        Gdx.app.log(String.format("%s/%s", TAG, logLevel.toString()),
	                String.format(message, format));
	    }
	}

	@Override
	public ILog getSubLog(String subName) {
		// The name and object are ignored; every sub-log is this instance and shares its tag.
		return this;
	}

	@Override
	public ILog getSubLog(Object subObject) {
		return this;
	}

}
