/*
 * Holds one constant string naming an app-specific permission, nested under a permission class.
 */
package com.torsatro.mobile;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.torsatro.mobile.permission.JPUSH_MESSAGE";
  }
}
