package com.torsara.test.mock;

import com.badlogic.gdx.Gdx;
import com.torsara.common.logging.ILog;
import com.torsara.common.logging.LogLevel;

public class Log implements ILog {
  private static final String TAG = "TorsaraTest";

  @Override
  public ILog getSubLog(String s) {
    return this;
  }

  @Override
  public ILog getSubLog(Object logTagBase) {
    return this;
  }

  @Override
  public void verbose(String s, String... strings) {
    log(LogLevel.Verbose, s, strings);
  }

  @Override
  public void debug(String message, String... args) {
    log(LogLevel.Debug, message, args);
  }

  @Override
  public void info(String s, String... strings) {
    log(LogLevel.Info, s, strings);
  }

  @Override
  public void warn(String s, String... strings) {
    log(LogLevel.Warning, s, strings);
  }

  @Override
  public void error(String s, String... strings) {
    log(LogLevel.Error, s, strings);
  }

  @Override
  public void exception(Throwable throwable, String message) {
    log(LogLevel.Error, message, "");
    throwable.printStackTrace();
  }

  ///////////////////////////////////////////////////////////
  // PRIVATE METHODS

  private static void log(LogLevel logLevel, String message, String... params) {
    if (Gdx.app != null)
      Gdx.app.log(String.format("%s/%s", TAG, logLevel.toString()), String.format(message, params));
  }
}
