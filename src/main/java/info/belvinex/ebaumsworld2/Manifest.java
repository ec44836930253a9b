/*
 * Holds the custom permission name string declared for this application.
 */
package info.belvinex.ebaumsworld2;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "info.belvinex.ebaumsworld2.permission.C2D_MESSAGE";
  }
}
