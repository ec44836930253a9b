/*
 * Lifecycle hooks each push backend implements: app start, subscription, notification opens,
 * activity creation and resume.
 */
package info.belvinex.peaksdk.logic.push;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

public interface IDisposablePushBoss {
   void onAppCreated(Application app);
   void subscribe();
   void onPushOpen(Intent intent);
   void onCreate(Activity activity);
   void onResume(Activity activity);
}
