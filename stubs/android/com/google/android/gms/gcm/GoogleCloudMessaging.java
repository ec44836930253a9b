// Stand-in for Play services' GCM: the scope name used for registration tokens.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
