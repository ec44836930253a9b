/*
 * Native module, exposed to JavaScript as PAShareModule, that opens email, plain-text, Facebook,
 * WhatsApp and SMS share flows. share reads a target name, text, title and web URL from the JS
 * map, runs the text and URL through the provider's share helper, and dispatches on the target.
 * Each share branch records an analytics event and then starts an intent. It starts from the
 * current activity when there is one, otherwise from the React application context with
 * FLAG_ACTIVITY_NEW_TASK. Failures in the share branches go back to JS through the failure
 * callback, while sendEmail only logs them and shows a toast.
 */
package info.belvinex.peaksdk.reactNative;

import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import info.belvinex.peaksdk.activities.AbstractActivity;
import info.belvinex.peaksdk.app.R;
import info.belvinex.peaksdk.logic.PeakSdk;
import info.belvinex.peaksdk.logic.SdkApplication;
import info.belvinex.peaksdk.logic.analytics.AnalyticsBoss;
import info.belvinex.peaksdk.logic.share.ProviderShareHelperBase;
import info.belvinex.peaksdk.logic.share.ProviderShareHelperFactory;

import org.pmw.tinylog.Logger;

public class PAShareModule extends ReactContextBaseJavaModule {

    public static final String JS_NAME = "PAShareModule";

    /**
     * The constant names are the accepted values of the map's target string and are matched
     * exactly by valueOf in share, so a lower-case or unknown name throws before anything is
     * shared.
     */
    public enum ShareTarget {
        ALL,
        EMAIL,
        FACEBOOK,
        WHATSAPP,
        SMS,
        TWITTER
    }

    public PAShareModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
    }

    @Override
    public String getName() {
        return JS_NAME;
    }

    /**
     * Opens a chooser of mailto handlers for a message to the given address, with text as the body
     * and title as the subject.
     */
    @ReactMethod
    public void sendEmail(String userEmail, String title, String text) {
        ContextWrapper contextWrapper = SdkApplication.getCurrentActivity();
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:" + userEmail ));
        emailIntent.putExtra(Intent.EXTRA_TEXT, text);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        emailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK. The
        // chooser that is started takes it too, since createChooser copies only URI grant flags.
        if (contextWrapper == null) {
            emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            contextWrapper = contextWrapper == null ? getReactApplicationContext(): contextWrapper;
            // The mask keeps only FLAG_ACTIVITY_NEW_TASK. With an activity, the intent carries
            // just the read-grant flag, so the mask is 0 and the chooser opens in that activity's
            // task; without an activity, the mask yields NEW_TASK.
            contextWrapper.startActivity(Intent.createChooser(emailIntent, getReactApplicationContext().getString(R.string.email_chooser))
                    .addFlags(emailIntent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch(Exception ex) {
            Logger.error(ex);
            Toast.makeText(SdkApplication.getAppContext(), "Could not send an email", Toast.LENGTH_LONG).show();
        }
    }

    @ReactMethod
    public void share(ReadableMap shareConfig, final Callback failureCallback) {
        // The helper is chosen by the configured provider id and rewrites text and webUrl for the
        // target; the title is passed through unchanged.
        ProviderShareHelperBase shareHelper = ProviderShareHelperFactory.getShareHelper(PeakSdk.getConfig().getProviderId());
        String shareTargetName = shareConfig.getString("target");
        // A name that is not a ShareTarget constant throws IllegalArgumentException, and a null
        // name throws NullPointerException. The exception propagates out of share rather than
        // reaching failureCallback.
        ShareTarget shareTarget = ShareTarget.valueOf(shareTargetName);
        String text = shareHelper.process(shareConfig.getString("text"), shareTarget);
        String title = shareConfig.getString("title");
        String webUrl = shareHelper.process(shareConfig.getString("webUrl"), shareTarget);

        Logger.debug("target = \"{}\", text = \"{}\" subject = \"{}\"", shareTargetName, text, title);

        switch (shareTarget) {
            case EMAIL:
                shareEmail(text, title, failureCallback);
                break;

            case ALL:
                shareGeneral(text, title, failureCallback);
                break;

            case FACEBOOK:
                shareFacebook(text, title, webUrl, failureCallback);
                break;

            case WHATSAPP:
                shareWhatsapp(text, title, failureCallback);
                break;

            case SMS:
                shareSms(text, title, failureCallback);
                break;
        }
    }

    /**
     * Email share with no recipient, so the user picks the address in the mail app; an exception
     * goes back to JS as its localized message.
     */
    private void shareEmail(String text, String title, final Callback failureCallback) {
        AnalyticsBoss.getInstance().trackSocialShare("email");
        ContextWrapper contextWrapper = SdkApplication.getCurrentActivity();
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_TEXT, text);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        emailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (contextWrapper == null) {
            emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            contextWrapper = contextWrapper == null ? getReactApplicationContext() : contextWrapper;
            contextWrapper.startActivity(Intent.createChooser(emailIntent, getReactApplicationContext().getString(R.string.share_chooser))
                    .addFlags(emailIntent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch(final Exception ex) {
            failureCallback.invoke(ex.getLocalizedMessage());
        }
    }

    /**
     * Plain-text ACTION_SEND through a chooser; this is also the fallback path of shareFacebook.
     */
    private void shareGeneral(String text, String title, final Callback failureCallback) {
        AnalyticsBoss.getInstance().trackSocialShare("general_sharing");
        ContextWrapper contextWrapper = SdkApplication.getCurrentActivity();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (contextWrapper == null) {
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            contextWrapper = contextWrapper == null ? getReactApplicationContext() : contextWrapper;
            contextWrapper.startActivity(Intent.createChooser(shareIntent, getReactApplicationContext().getString(R.string.share_chooser))
                    .addFlags(shareIntent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch(final Exception ex) {
            failureCallback.invoke(ex.getLocalizedMessage());
        }
    }

    /**
     * Uses the Facebook SDK share dialog with title, description and link when it can show link
     * content and there is a current activity to host it. Otherwise it falls back to shareGeneral,
     * so two analytics events are recorded: facebook, then general_sharing.
     */
    private void shareFacebook(String text, String title, String webUrl, final Callback failureCallback) {
        AnalyticsBoss.getInstance().trackSocialShare("facebook");
        AbstractActivity activity = SdkApplication.getCurrentActivity();
        ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                .setContentTitle(title)
                .setContentDescription(text)
                .setContentUrl(Uri.parse(webUrl))
                .build();
        boolean canShowShareDialog = ShareDialog.canShow(ShareLinkContent.class);
        if (canShowShareDialog && activity != null) {
            ShareDialog.show(activity, shareLinkContent);
        } else {
            shareGeneral(text, title, failureCallback);
        }
    }

    private void shareWhatsapp(String text, String title, final Callback failureCallback) {
        AnalyticsBoss.getInstance().trackSocialShare("whatsapp");
        ContextWrapper contextWrapper = SdkApplication.getCurrentActivity();
        Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
        whatsappIntent.setType("text/plain");
        // Targets the WhatsApp package directly with no chooser, so if the app is not installed,
        // startActivity throws ActivityNotFoundException and its message reaches failureCallback.
        whatsappIntent.setPackage("com.whatsapp");
        whatsappIntent.putExtra(Intent.EXTRA_TEXT, text);
        whatsappIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        whatsappIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (contextWrapper == null) {
            whatsappIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            contextWrapper = contextWrapper == null ? getReactApplicationContext() : contextWrapper;
            contextWrapper.startActivity(whatsappIntent);
        } catch(final Exception ex) {
            failureCallback.invoke(ex.getLocalizedMessage());
        }
    }

    private void shareSms(String text, String title, final Callback failureCallback) {
        AnalyticsBoss.getInstance().trackSocialShare("sms");
        ContextWrapper contextWrapper = SdkApplication.getCurrentActivity();
        // The sms: URI with the sms_body extra opens a messaging app with the text filled in and
        // no recipient.
        Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));
        smsIntent.putExtra("sms_body", text);
        smsIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (contextWrapper == null) {
            smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            contextWrapper = contextWrapper == null ? getReactApplicationContext() : contextWrapper;
            contextWrapper.startActivity(Intent.createChooser(smsIntent, getReactApplicationContext().getString(R.string.share_chooser))
                    .addFlags(smsIntent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch(final Exception ex) {
            failureCallback.invoke(ex.getLocalizedMessage());
        }
    }
}
