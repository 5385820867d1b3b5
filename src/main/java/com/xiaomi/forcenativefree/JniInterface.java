/*
 * Loads the native_free library when the class initializes, binding the freeToOs native method.
 */
package com.xiaomi.forcenativefree;

public class JniInterface {
  static {
    System.loadLibrary("native_free");
  }

  public native void freeToOs();
}
