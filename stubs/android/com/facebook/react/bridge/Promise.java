// Stand-in for the React Native bridge (com.facebook.react), which can't run here (no JS engine, no bundle):
// a JS promise handed to a native method (tests pass their own).
package com.facebook.react.bridge;

import javax.annotation.Nullable;

public interface Promise {
    void resolve(@Nullable Object value);
}
