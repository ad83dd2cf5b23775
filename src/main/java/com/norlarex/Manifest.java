/*
 * Holds the package's custom permission names as string constants for use in code.
 */
package com.norlarex;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.hifood.saltnpepperpk.permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE = "com.hifood.saltnpepperpk.permission.MAPS_RECEIVE";
  }
}
