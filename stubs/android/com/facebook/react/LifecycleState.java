// Stand-in for the React Native bridge (com.facebook.react), which can't run here (no JS engine, no bundle):
// lifecycle state of the React instance.
package com.facebook.react;

public enum LifecycleState {
    BEFORE_CREATE, BEFORE_RESUME, RESUMED
}
