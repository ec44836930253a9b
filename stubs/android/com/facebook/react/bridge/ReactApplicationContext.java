// Stand-in for the React Native bridge (com.facebook.react), which can't run here (no JS engine, no bundle):
// the context of the whole application that the host creates once.
package com.facebook.react.bridge;

import android.content.Context;

public class ReactApplicationContext extends ReactContext {
    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }
}
