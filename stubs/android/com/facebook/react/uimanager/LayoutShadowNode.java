// Stand-in for the React Native bridge (com.facebook.react), which can't run here (no JS engine, no bundle):
// shadow node with layout props (none are needed here).
package com.facebook.react.uimanager;

public class LayoutShadowNode extends ReactShadowNode {
}
