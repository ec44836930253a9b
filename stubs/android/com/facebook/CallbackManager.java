// Stand-in for the Facebook SDK's activity-result router. The login stand-in opens no activity and
// answers its callback directly (on the main looper), so there is never a result to take here.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Always false here, while the SDK's manager returns true when a registered
                    // callback takes the result.
                    return false;
                }
            };
        }
    }
}
