// Stand-in for Google Play services: thrown when they are missing (the stand-ins never are).
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {
}
