/*
 * Turns incoming GCM messages into system notifications that open SdkMainActivity. Payloads
 * NotificationsManager can present as cards are skipped here and left for FBAPushBoss to show on
 * activity create or resume. The launch intent carries the full bundle and selected keys, so
 * FBAPushBoss.onPushOpen and the activity can read them.
 */
package info.belvinex.peaksdk.logic.push.FBA;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.facebook.notifications.NotificationsManager;
import com.google.android.gms.gcm.GcmListenerService;

import info.belvinex.peaksdk.activities.SdkMainActivity;
import info.belvinex.peaksdk.app.R;
import info.belvinex.peaksdk.logic.PushBoss;
import info.belvinex.peaksdk.logic.SdkApplication;

public class FBAPushReceiver extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle data) {
        super.onMessageReceived(from, data);

        // With push disabled the message is dropped and nothing is shown.
        if (!PushBoss.isPushEnabled()) return;

        if (!NotificationsManager.canPresentCard(data)) {

            String title = data.getString("title");
            String body = data.getString("body");

            // A message with neither a title nor a body posts nothing; one with only a body gets
            // the app name as its title.
            if (TextUtils.isEmpty(title) && TextUtils.isEmpty(body)) {
                return;
            }

            Context context = getApplicationContext();
            // The unique data URI makes each intent differ under Intent.filterEquals, so
            // PendingIntent.getActivity with request code 0 creates a new PendingIntent per
            // notification instead of FLAG_UPDATE_CURRENT overwriting the extras of earlier ones.
            Intent mainActivityIntent = new Intent(context, SdkMainActivity.class)
                    .setAction(Intent.ACTION_VIEW)
                    .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    .setData(Uri.parse("custom://" + System.currentTimeMillis()))
                    .putExtra(FBAPushBoss.EXTRA_KEY_RAW_DATA, data);

            addExtraIfExists(PushBoss.EXTRA_KEY_OPERATION, mainActivityIntent, data);
            addExtraIfExists(PushBoss.EXTRA_KEY_CONTENTID, mainActivityIntent, data);
            mainActivityIntent.putExtra(PushBoss.EXTRA_KEY_IDENTIFIER, "1");

            Uri alertSound = null;
            // The default sound plays if the build resource enables it or the payload has a
            // non-empty sound value; otherwise setSound gets null.
            if (getResources().getBoolean(R.bool.push_sound_enabled) || !TextUtils.isEmpty(data.getString(PushBoss.EXTRA_KEY_SOUND))) {
                alertSound = Settings.System.DEFAULT_NOTIFICATION_URI;
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(getSmallIconId(getApplicationContext()))
                    .setLargeIcon(getLargeIcon(getApplicationContext()))
                    .setContentTitle(TextUtils.isEmpty(title) ? getAppName() : title)
                    .setContentText(body == null ? "" : body)
                    .setAutoCancel(true)
                    .setSound(alertSound)
                    .setContentIntent(PendingIntent.getActivity(context, 0, mainActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT));

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The mask keeps the low 28 bits, so the id runs from 0 to 268,435,455 and is never
            // negative; ids only repeat after about 74.6 hours, so new notifications don't replace
            // earlier ones.
            notificationManager.notify((int) (System.currentTimeMillis() & 0xfffffffL), builder.build());
        }
    }

    private String getAppName() {
        return SdkApplication.getApplicationName();
    }

    /**
     * Copies the value only when the key is present, so an absent key adds no extra; an empty key
     * or a null argument does nothing.
     */
    private void addExtraIfExists(String key, Intent toIntent, Bundle fromData) {

        if (TextUtils.isEmpty(key) || toIntent == null || fromData == null) {
            return;
        }

        if (fromData.containsKey(key)) {
            toIntent.putExtra(key, fromData.getString(key));
        }
    }

    protected Bitmap getLargeIcon(Context context){
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
    }

    protected int getSmallIconId(Context context) {
        return R.drawable.ic_stat_notifiicon;

    }
}
