// Stand-in for the React Native bridge (com.facebook.react), which can't run here (no JS engine, no bundle):
// keeps the extra data enqueued for views, latest per react tag, in the public map 'extraData'
// (the host would hand it to ViewManager.updateExtraData of the view with that tag).
package com.facebook.react.uimanager;

import java.util.LinkedHashMap;
import java.util.Map;

public class UIViewOperationQueue {

    public final Map<Integer, Object> extraData = new LinkedHashMap<>();

    public void enqueueUpdateExtraData(int reactTag, Object data) {
        extraData.put(reactTag, data);
    }
}
