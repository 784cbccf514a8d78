/*
 * Declares the full name of the app's C2D_MESSAGE permission as a string constant.
 */
package jn.app.mp3allinonepro;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="jn.app.mp3allinonepro.permission.C2D_MESSAGE";
  }
}
