// Stand-in for Fabric (the kit host of Crashlytics, a service not rebuilt here): starts the kits.
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class Fabric {
    private Fabric() {
    }

    public static Fabric with(Context context, Crashlytics... kits) {
        for (Crashlytics kit : kits) {
            Crashlytics.started(kit);
        }
        return new Fabric();
    }
}
