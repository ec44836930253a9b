// Stand-in for the React Native bridge (com.facebook.react), which can't run here (no JS engine, no bundle):
// marker of the JS-side modules native code calls (here: recorders, see ReactContext.getJSModule).
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
