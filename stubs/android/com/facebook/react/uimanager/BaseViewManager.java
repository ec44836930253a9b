// Stand-in for the React Native bridge (com.facebook.react), which can't run here (no JS engine, no bundle):
// view manager whose nodes take part in layout.
package com.facebook.react.uimanager;

import android.view.View;

public abstract class BaseViewManager<T extends View, C extends LayoutShadowNode> extends ViewManager<T, C> {
}
