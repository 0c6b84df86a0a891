/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant string.
 */
package com.cynebex.checkflw;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.cynebex.checkflw.permission.C2D_MESSAGE";
  }
}
