/*
 * Chooses the push implementation from the push_engine integer resource and offers two helpers
 * backed by the default shared preferences. All three read the context through SdkApplication, so
 * they need its onCreate to have stored the application context first.
 */
package info.belvinex.peaksdk.logic;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import info.belvinex.peaksdk.app.R;
import info.belvinex.peaksdk.logic.push.FBA.FBAPushBoss;
import info.belvinex.peaksdk.logic.push.IDisposablePushBoss;
import info.belvinex.peaksdk.logic.push.Parse.ParsePushBoss;

import org.pmw.tinylog.Logger;

public class PushBoss {
  public static final String EXTRA_KEY_CONTENTID = "cid";
  public static final String EXTRA_KEY_SOUND = "sound";

  public static final String EXTRA_KEY_OPERATION = "operation";

  public static final String EXTRA_KEY_IDENTIFIER = "com.belvinex.peaksdk.android.push";

  public static final String CONF_KEY_PUSH_ENABLED = "com.belvinex.peaksdk.android.conf.pushenabled";

  public static final IDisposablePushBoss getDisposablePushBoss()
  {
    IDisposablePushBoss retVal = null;
    // A resource value of 1 gives Parse and 2 gives FBA; any other value, for example 0, logs an
    // error and falls back to Parse.
    switch (SdkApplication.getAppContext().getResources().getInteger(R.integer.push_engine)) {
    case 1:
      retVal = new ParsePushBoss();
      break;
    case 2:
      retVal = new FBAPushBoss();
      break;
    default:
      Logger.error("Unknown push engine. Defaulting to Parse");
      retVal = new ParsePushBoss();
      break;
    }
    return retVal;
  }

  /** Is push enabled for this application. */
  public static boolean isPushEnabled(){
      // The setting is stored as a string with a default of "true", so a missing key means
      // enabled; "TRUE" also counts, while any other text such as "no" disables push.
      String out = PreferenceManager.getDefaultSharedPreferences(SdkApplication.getAppContext()).getString(PushBoss.CONF_KEY_PUSH_ENABLED, "true");
      return out.equalsIgnoreCase(Boolean.TRUE.toString());
  }

  public static final void disableParse()
  {
    Context context = SdkApplication.getAppContext();
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
    // The flag is written only after the channel subscription returns; any failure on the way,
    // Errors included, is logged and leaves the flag unset.
    try {
      ParsePushBoss parsePushMgr = new ParsePushBoss();
      parsePushMgr.onAppCreated(SdkApplication.getApplicationObject());
      parsePushMgr.subscribeToChannel("DEPRECATED");
      pref.edit().putBoolean("PARSE_DEPRECATED", true).commit();
    } catch (Throwable t) {
      Logger.error("Error deprecating Parse", t);
    }
  }
}
