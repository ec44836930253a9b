/*
 * Declares an empty helper class with no fields or methods.
 */
package info.belvinex.peaksdk.util;

public class PrefsHelper {
}
