/*
 * Holds the custom Getui service permission string for this package.
 */
package com.zalmeren.fClass;

public final class Manifest {
  public static final class permission {
    public static final String fClass="getui.permission.GetuiService.com.zalmeren.fClass";
  }
}
