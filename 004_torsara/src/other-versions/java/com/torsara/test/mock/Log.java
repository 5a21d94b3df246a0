/*
 * Minimal ILog that writes every level through Gdx.app.log under a tag such as
 * "TorsaraTest/<level>", formatting the message with String.format and its arguments. Sub-logs
 * return this same instance, so all callers share one tag, and nothing is written while Gdx.app is
 * null. exception() logs the message at error level and then prints the stack trace.
 */
package com.torsara.test.mock;

import com.badlogic.gdx.Gdx;
import com.torsara.common.logging.ILog;
import com.torsara.common.logging.LogLevel;

public class Log implements ILog {
  private static final String TAG = "TorsaraTest";

  @Override
  public ILog getSubLog(String name) {
    return this;
  }

  @Override
  public ILog getSubLog(Object logTagBase) {
    return this;
  }

  @Override
  public void verbose(String message, String... args) {
    log(LogLevel.Verbose, message, args);
  }

  @Override
  public void debug(String message, String... args) {
    log(LogLevel.Debug, message, args);
  }

  @Override
  public void info(String message, String... args) {
    log(LogLevel.Info, message, args);
  }

  @Override
  public void warn(String message, String... args) {
    log(LogLevel.Warning, message, args);
  }

  @Override
  public void error(String message, String... args) {
    log(LogLevel.Error, message, args);
  }

  @Override
  public void exception(Throwable throwable, String message) {
    // The single empty argument is ignored by String.format unless the message has a format
    // specifier.
    log(LogLevel.Error, message, "");
    throwable.printStackTrace();
  }

  ///////////////////////////////////////////////////////////
  // PRIVATE METHODS

  private static void log(LogLevel logLevel, String message, String... params) {
    // Calls made before libGDX starts, while Gdx.app is null, are silently dropped.
    if (Gdx.app != null)
      Gdx.app.log(String.format("%s/%s", TAG, logLevel.toString()), String.format(message, params));
  }
}
