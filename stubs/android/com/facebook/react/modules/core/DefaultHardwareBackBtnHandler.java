// Stand-in for the React Native bridge (com.facebook.react), which can't run here (no JS engine, no bundle):
// what back does when JS doesn't handle it.
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {
    void invokeDefaultOnBackPressed();
}
