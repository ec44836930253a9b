/*
 * Customizes Parse push handling. On receipt it drops pushes when push is disabled or the payload
 * is missing or invalid JSON, and clears an empty title before Parse builds the notification. On
 * open it reports to the active push boss and launches SdkMainActivity with the push extras plus
 * operation or content-id extras read from the JSON payload.
 */
package info.belvinex.peaksdk.logic.push.Parse;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.parse.ParsePushBroadcastReceiver;

import info.belvinex.peaksdk.activities.SdkMainActivity;
import info.belvinex.peaksdk.app.R;
import info.belvinex.peaksdk.logic.PushBoss;

import org.json.JSONException;
import org.json.JSONObject;
import org.pmw.tinylog.Logger;

public class ParsePushReceiver extends ParsePushBroadcastReceiver {

    /**
     * Icons Parse uses when it builds the notification in super.onPushReceive.
     */
    @Override
    protected Bitmap getLargeIcon(Context context, Intent intent) {
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
    }

    @Override
    protected int getSmallIconId(Context context, Intent intent) {
        return R.drawable.ic_stat_notifiicon;
    }

    @Override
    protected void onPushOpen(Context context, Intent intent) {

        // Forwards the open to whatever push boss PushBoss returns, before the activity is
        // launched.
        PushBoss.getDisposablePushBoss().onPushOpen(intent);

        Intent i = new Intent(Intent.ACTION_MAIN);
        i.setClass(context, SdkMainActivity.class);
        // A new task is needed because this starts an activity from a receiver context, not from
        // an activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtras(intent.getExtras());

        if (intent.hasExtra(KEY_PUSH_DATA)) {
            try {
                JSONObject data = new JSONObject(intent.getExtras().getString(KEY_PUSH_DATA));

                String operation = data.optString("operation");

                // An operation takes precedence over a content id: for
                // {"operation":"x","cid":"42"} only the operation extra is added and "42" is not
                // copied.
                if (!TextUtils.isEmpty(operation)) {
                    i.putExtra(PushBoss.EXTRA_KEY_OPERATION, operation);
                }
                else if (data.has("cid")) {
                    String topic = data.getString("cid");
                    if (!TextUtils.isEmpty(topic)) {
                        i.putExtra(PushBoss.EXTRA_KEY_CONTENTID, topic);
                        i.putExtra(PushBoss.EXTRA_KEY_IDENTIFIER, "1");
                    }
                }
                
                i.putExtra(PushBoss.EXTRA_KEY_IDENTIFIER, "1");
                i.setData(Uri.parse("custom://" + System.currentTimeMillis())); // forces re-creation of intent instead of inapropriate re-use.
            }
            catch (Exception e) {}
        }

        context.startActivity(i);
    }

    @Override
    protected void onPushReceive(Context context, Intent intent) {

        // When push is disabled the push is logged and nothing is shown.
        if (PushBoss.isPushEnabled()) {

            JSONObject data = null;

            // A push without a data payload is dropped like one whose payload doesn't parse.
            if (intent.getStringExtra(KEY_PUSH_DATA) == null) {
                Logger.error("Push received without data");
                return;
            }

            try {
                data = new JSONObject(intent.getStringExtra(KEY_PUSH_DATA));
            } catch (JSONException e) {
                Logger.error(e, "Unexpected JSONException when receiving push data: ");
                return;
            }

            // An empty title is removed so Parse falls back to its default one.
            String title = data.optString("title");
            if (title.equals("")) data.remove("title");

            // Writes the edited JSON back so super builds the notification from it instead of the
            // raw payload.
            intent.putExtra(KEY_PUSH_DATA, data.toString());

            super.onPushReceive(context, intent);
        } else {
            Logger.debug("Push received but disabled");
        }
    }
}
