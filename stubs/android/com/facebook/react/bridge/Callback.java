// Stand-in for the React Native bridge (com.facebook.react), which can't run here (no JS engine, no bundle):
// a JS callback handed to a native method (tests pass their own).
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
