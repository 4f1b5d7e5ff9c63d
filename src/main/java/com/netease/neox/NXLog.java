/*
 * Sends log messages to native logging at error, warning or numbered levels, and logs an
 * exception's full stack trace as one error message.
 */
package com.netease.neox;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class NXLog {
  private static native void NativeLogError(String msg);

  private static native void NativeLog(int level, String msg);

  private static native void NativeLogWarning(String msg);

  public static void e(String msg) {
    NativeLogError(msg);
  }

  public static void w(String msg) {
    NativeLogWarning(msg);
  }

  public static void i(int level, String msg) {
    NativeLog(level, msg);
  }

  /**
   * The stack trace is printed into a string buffer so that native logging receives it as a single
   * message.
   */
  public static void logException(Exception e) {
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    e.printStackTrace(pw);
    NXLog.e(sw.toString());
  }
}
