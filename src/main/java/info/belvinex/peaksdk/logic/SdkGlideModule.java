/*
 * Declares a class with no fields or methods.
 */
package info.belvinex.peaksdk.logic;

public class SdkGlideModule {
}
