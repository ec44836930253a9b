/*
 * Builds a settings screen as a vertical RecyclerView of rows, each a SettingsItem whose
 * SettingsType picks a layout and whose action runs when the row is tapped or toggled.
 * onCreateView fills mSettingsItems in display order and hands it to SettingsAdapter, which maps
 * each type to a view-type number, inflates a matching holder and attaches the listeners. The
 * actions open web pages, mail or share choosers, record analytics events and store the push
 * preference. Tapping the version row ten times opens a dialog that stores or clears a provider
 * value, then relaunches the app through an alarm before ending the process.
 */
package info.belvinex.peaksdk.fragments;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import info.belvinex.peaksdk.activities.SdkMainActivity;
import info.belvinex.peaksdk.app.R;
import info.belvinex.peaksdk.fragments.abs.PeakFragment;
import info.belvinex.peaksdk.logic.PeakSdk;
import info.belvinex.peaksdk.logic.analytics.AnalyticsBoss;

import java.util.ArrayList;
import java.util.List;

import org.pmw.tinylog.Logger;

public class SettingsFragment extends PeakFragment {

    private RecyclerView mRecyclerView;
    /**
     * Rows in display order. The adapter reads position i from here for the count, the view type
     * and the binding, so the list must be filled before the adapter is attached.
     */
    private List<SettingsItem> mSettingsItems;
    /**
     * Last countdown toast from the version row, kept so the next tap can cancel it before showing
     * a new one instead of stacking them.
     */
    private Toast mChangeProviderToast;
    /**
     * Bound to the main looper in onCreate and used to run the delayed restart after a provider
     * change.
     */
    private Handler mHandler;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.settings, container, false);
        // The root of the settings layout is itself the RecyclerView, so the inflated view is cast
        // directly.
        mRecyclerView = (RecyclerView) view;

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        // create items
        mSettingsItems = new ArrayList<>();

        // First row. Its label text is also what the adapter compares against to decide which
        // stored preference restores the checkbox.
        mSettingsItems.add(new ToggleSettingsItem(SettingsType.Toggle, getString(R.string.settings_push), new SettingsToggleAction() {
            @Override
            void onToggleAction(boolean on) {
                Logger.debug("on push setting changed ({})", on);
                AnalyticsBoss.getInstance().trackPushSettingsChanged(on);
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
                SharedPreferences.Editor editor = pref.edit();
                // Stored as the string "true" or "false", not as a boolean. The adapter reads it
                // with getString and defaults to "true" when absent, so push counts as on until it
                // is first changed.
                editor.putString("com.belvinex.peaksdk.android.conf.pushenabled", Boolean.toString(on));
                // commit writes synchronously, so the value is stored before the callback returns.
                editor.commit();

            }
        }));


        // Header rows have no action; the adapter only sets their text and attaches no listener.
        mSettingsItems.add(new SettingsItem(SettingsType.Header, getString(R.string.settings_header_about), null));

        mSettingsItems.add(new SettingsItem(SettingsType.Text, getString(R.string.settings_report_a_bug), new SettingsAction() {
            @Override
            void onAction() {
                bugReport();
            }
        }));

        // A resource flag decides whether the like row appears at all.
        if (getResources().getBoolean(R.bool.settings_like_on_facebook)) {
            mSettingsItems.add(new SettingsItem(SettingsType.Text, getString(R.string.settings_like_us), new SettingsAction() {
                @Override
                void onAction() {

                    String fbid = getContext().getString(R.string.facebook_id);

                    boolean failed = true;
                    try {
                        PackageInfo pi = getContext().getPackageManager().getPackageInfo("com.facebook.katana", 0);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + fbid));
                        startActivity(intent);
                        failed = false;
                    } catch (Exception e) {
                    }

                    // could not start fb:// intent, try launching http:// and let the os figure out what to do with the link
                    if (failed) {
                        openWebPage("https://www.facebook.com/" + fbid);
                    }
                }
            }));
        }

        // Two-sided row with the label and the version joined by "|", which the adapter splits
        // back apart. For example, "Version|1.4.0 (140)" shows "Version" on the left and "1.4.0
        // (140)" on the right.
        mSettingsItems.add(new SettingsItem(SettingsType.TextTwoSides, getString(R.string.settings_appversion) + "|" + getAppVersion(), new SettingsAction() {
            @Override
            void onAction() {

                // Taps are counted across the screen's life, and nothing but reaching ten resets
                // the count. Taps 8, 9 and 10 show countdowns of 2, 1 and 0; the tenth also resets
                // the count to zero and opens the provider dialog.
                mChangeProviderCounter++;
                if (mChangeProviderCounter > 7) {
                    int diff = 10 - mChangeProviderCounter;
                    if (mChangeProviderToast != null) {
                        mChangeProviderToast.cancel();
                    }

                    mChangeProviderToast = Toast.makeText(getActivity(), diff + " more to change provider!", Toast.LENGTH_SHORT);
                    mChangeProviderToast.show();
                }

                if (mChangeProviderCounter == 10) {
                    mChangeProviderCounter = 0;
                    showChangeProviderDialog();

                }
            }

        }));

        mSettingsItems.add(new SettingsItem(SettingsType.Text, getString(R.string.settings_privacy), new SettingsAction() {
            @Override
            void onAction() {
                openWebPage(getContext().getString(R.string.privacy_url));
            }
        }));

        mSettingsItems.add(new SettingsItem(SettingsType.Text, getString(R.string.settings_rate_us), new SettingsAction() {

            @Override
            void onAction() {

                AnalyticsBoss.getInstance().trackSimpleEvent(AnalyticsBoss.SimpleEvent.RATE_US);
                openWebPage("market://details?id=" + getContext().getPackageName());
            }
        }));

        mSettingsItems.add(new SettingsItem(SettingsType.Text, getString(R.string.settings_share_us), new SettingsAction() {
            @Override
            void onAction() {
                shareApp();
            }
        }));

        mSettingsItems.add(new SettingsItem(SettingsType.Text, getString(R.string.settings_feedback), new SettingsAction() {
            @Override
            void onAction() {
                feedback();
            }
        }));


        // For Image rows the text field holds a drawable resource name, which the adapter resolves
        // by name, rather than a label.
        mSettingsItems.add(new SettingsItem(SettingsType.Image, "peakappslogo_settings", new SettingsAction() {
            @Override
            void onAction() {
                openWebPage(getString(R.string.belvinex_url));
            }
        }));

        // integrate
        SettingsAdapter adapter = new SettingsAdapter();
        mRecyclerView.setAdapter(adapter);

        return view;
    }

    /**
     * Tap counter for the version row. It is declared here but shared with the anonymous action
     * above through the enclosing instance.
     */
    private int mChangeProviderCounter = 0;

    /**
     * Dialog with a bare EditText. "clear" removes the stored provider, while "OK" stores the
     * entry only if it is non-empty and all digits: "42" is saved, but "4a" or "" closes the
     * dialog with nothing changed. isDigitsOnly alone accepts an empty string, hence the isEmpty
     * check.
     */
    private void showChangeProviderDialog() {

        final EditText editText = new EditText(getActivity());
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setMessage("Choose !")
                .setNegativeButton("clear", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        changeProvider(null);
                    }
                })
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String provider = editText.getText().toString();
                        if (!TextUtils.isEmpty(provider) && TextUtils.isDigitsOnly(provider)) {
                            changeProvider(provider);
                        }

                    }
                }).create();
        dialog.setView(editText);
        dialog.show();
    }

    /**
     * A null provider removes the "provider" key from the private "provider" preferences file; any
     * other value replaces it. Both paths then schedule a restart, and commit is synchronous, so
     * the value is on disk before the process ends.
     */
    private void changeProvider(String provider) {

        if (provider == null) {
            SharedPreferences prefs = getActivity().getSharedPreferences("provider", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("provider");
            editor.commit();
        } else {
            SharedPreferences prefs = getActivity().getSharedPreferences("provider", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("provider", provider);
            editor.commit();
        }

        Toast.makeText(getActivity(), "restarting the application in 3 seconds.", Toast.LENGTH_SHORT).show();
        // After 3000 ms an alarm is set to relaunch SdkMainActivity a further 3 s later (1000 * 3
        // ms), then the process is killed. The application context still serves if the user left
        // this screen meanwhile.
        final Context context = getActivity().getApplicationContext();
        mHandler.postDelayed(new Runnable()
        {
            @Override
            public void run() {

                AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                Intent intent = new Intent(context, SdkMainActivity.class);
                // Request code 0 and no flags; the pending intent opens SdkMainActivity when the
                // alarm fires.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
                long delay = 1000 * 3l;
                // From KitKat on, the system may defer alarms set with set, so setExact keeps the
                // three-second relaunch on time. Older versions deliver set exactly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    mgr.setExact(AlarmManager.RTC, System.currentTimeMillis() + delay, pendingIntent);
                } else {
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + delay, pendingIntent);
                }
                // Ends the whole process; the relaunch depends entirely on the alarm set just
                // above.
                System.exit(0);

            }
        },3000);
    }

    /**
     * Builds a mailto intent to the pa_email address, with a subject formatted from the app name,
     * version, SDK level and configured device type. ACTION_SENDTO with a mailto URI limits the
     * chooser to mail handlers, and a failure to start is only logged.
     */
    private void feedback() {
        AnalyticsBoss.getInstance().trackSimpleEvent(AnalyticsBoss.SimpleEvent.APP_FEEDBACK);

        String emailSubject = getContext().getString(R.string.feedback_report_title, getAppName(),  getAppVersion(), Build.VERSION.SDK_INT, PeakSdk.getConfig().getDeviceType());
        String emailBody = getContext().getString(R.string.feedback_details);
        String to = getContext().getString(R.string.pa_email);

        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
        intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        intent.putExtra(Intent.EXTRA_TEXT, emailBody);

        try
        {
            startActivity(Intent.createChooser(intent, "Send Feedback"));
        }
        catch (Exception ex)
        {
            Logger.error(ex);
        }
    }

    /**
     * Plain-text share of a message that embeds the app name and the share URL. The chooser is
     * started from the context, and any failure is logged rather than shown to the user.
     */
    private void shareApp() {
        AnalyticsBoss.getInstance().trackSimpleEvent(AnalyticsBoss.SimpleEvent.APP_SHARED);

        String shareUrl = getContext().getString(R.string.share_url);
        String shareText = getContext().getString(R.string.share_text, getAppName(), shareUrl);
        String shareSubject = getContext().getString(R.string.share_subject, getAppName());

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);

        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            getContext().startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_button)));
        } catch (Exception ex) {

            Logger.error(ex);
        }
    }

    /**
     * Opens any URI with ACTION_VIEW and lets the system pick a handler. When none exists,
     * startActivity throws and the error is only logged, so the tap does nothing visible.
     */
    private void openWebPage(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        try {
            startActivity(intent);
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }

    /**
     * Same mail flow as feedback, but with the bug report subject and body and no analytics event.
     */
    private void bugReport() {

        String emailSubject = getContext().getString(R.string.bug_report, getAppName(), getAppVersion(), Build.VERSION.SDK_INT, PeakSdk.getConfig().getDeviceType());
        String emailBody = getContext().getString(R.string.bug_details);
        String to = getContext().getString(R.string.pa_email);

        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
        intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        intent.putExtra(Intent.EXTRA_TEXT, emailBody);

        try
        {
            startActivity(Intent.createChooser(intent, "Bug Report"));
        }
        catch (Exception ex)
        {
            Logger.error(ex);
        }
    }

    /**
     * One row. type picks the layout; text is a label, a "label|value" pair or a drawable name
     * depending on type; clickaction is null for headers.
     */
    private static class SettingsItem {
        SettingsType type;
        String text;
        SettingsAction clickaction;

        public SettingsItem(SettingsType type, String text, SettingsAction action) {
            this.type = type;
            this.text = text;
            this.clickaction = action;
        }
    }

    /**
     * Accepts only a SettingsToggleAction, which is what lets the adapter cast clickaction for
     * Toggle rows.
     */
    private static class ToggleSettingsItem extends SettingsItem {
        public ToggleSettingsItem(SettingsType type, String text, SettingsToggleAction clickaction) {
            super(type, text, clickaction);
        }
    }

    /**
     * getItemViewType maps Text, Toggle, TextTwoSides, Header and Image to 0, 1, 2, 3 and 4.
     */
    private enum SettingsType {Toggle, Text, TextTwoSides, Header, Image}

    /**
     * Toggle actions reuse the SettingsAction slot. onAction is empty, so a plain tap does
     * nothing, and the state change arrives through onToggleAction.
     */
    private abstract static class SettingsToggleAction extends SettingsAction {

        abstract void onToggleAction(boolean on);

        void onAction() {
        };
    }

    private abstract static class SettingsAction {

        abstract void onAction();
    }

    /**
     * Bridges mSettingsItems to the list. getItemViewType turns each row's type into 0 to 4,
     * onCreateViewHolder inflates the layout and holder for that number, and onBindViewHolder
     * fills the text and attaches the listener for that kind of row.
     */
    private class SettingsAdapter extends RecyclerView.Adapter<SettingsViewHolder> {

        @Override
        public SettingsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_item_text, parent, false);
                return new SettingsViewHolder(v);
            } else if (viewType == 1) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_item_toggle, parent, false);
                return new SettingsViewHolderToggle(v);
            } else if (viewType == 2) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_item_twotexts, parent, false);
                return new SettingsViewHolderTwoTexts(v);
            } else if (viewType == 3) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_item_text_header, parent, false);
                return new SettingsViewHolderHeader(v);
            } else if (viewType == 4) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_item_text_image, parent, false);
                return new SettingsViewHolderImage(v);
            }

            // Reached only for a number outside 0 to 4, which getItemViewType does not produce for
            // the five types.
            return null;
        }

        @Override
        public void onBindViewHolder(SettingsViewHolder holder, int position) {
            final SettingsItem item = mSettingsItems.get(position);

            // Every holder looks up settings_text; this check allows layouts that lack it.
            if (holder.text != null) {
                holder.text.setText(item.text);
            }

            // Text rows take the tap on the text view, not on the whole row.
            if (getItemViewType(position) == 0) {

                holder.text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        item.clickaction.onAction();
                    }
                });

            } else if (getItemViewType(position) == 1) {

                // Only view type 1 gets a SettingsViewHolderToggle from onCreateViewHolder, so
                // this cast matches.
                SettingsViewHolderToggle h = (SettingsViewHolderToggle) holder;
                // The listener of an earlier bind is dropped and this row's is attached after
                // setChecked below, so restoring the stored state calls no onToggleAction.
                h.toggleButton.setOnCheckedChangeListener(null);

                // Only the push row restores stored state; any other toggle row keeps whatever the
                // recycled checkbox showed.
                if (item.text.equals(getString(R.string.settings_push))) {
                    // get stored value to check the button or not
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    String out = pref.getString("com.belvinex.peaksdk.android.conf.pushenabled", "true");
                    h.toggleButton.setChecked(out.equals(Boolean.TRUE.toString()));
                }

                h.toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        ((SettingsToggleAction) item.clickaction).onToggleAction(isChecked);
                    }
                });

            } else if (getItemViewType(position) == 2) {

                SettingsViewHolderTwoTexts h = (SettingsViewHolderTwoTexts) holder;
                // Splits on a literal "|" (escaped, since split takes a regex); the part after it
                // becomes the right-hand text.
                String[] splitted = item.text.split("\\|");
                h.text.setText(splitted[0]);
                h.secondaryText.setText(splitted[1]);

                holder.text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.clickaction != null) {
                            item.clickaction.onAction();
                        }
                    }
                });
            } else if (getItemViewType(position) == 4) {
                SettingsViewHolderImage h = (SettingsViewHolderImage) holder;
                // Looks up the drawable named in item.text within the app's package; getIdentifier
                // returns 0 when no such drawable exists.
                int id = getActivity().getResources().getIdentifier(item.text, "drawable", getActivity().getPackageName());
                h.image.setImageResource(id);
                if (item.clickaction != null) {

                    h.image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            item.clickaction.onAction();
                        }
                    });
                }
            }

        }

        @Override
        public int getItemCount() {
            return mSettingsItems.size();
        }

        @Override
        public int getItemViewType(int position) {
            SettingsItem item = mSettingsItems.get(position);

            // Text gives 0, Toggle 1, TextTwoSides 2, Header 3 and Image 4. These numbers must
            // match the branches in onCreateViewHolder and onBindViewHolder.
            return (item.type == SettingsType.Text) ? 0 : (item.type == SettingsType.Toggle) ? 1
                    : (item.type == SettingsType.TextTwoSides ? 2 : item.type == SettingsType.Header ? 3 : item.type == SettingsType.Image ? 4 : super.getItemViewType(position));
        }

    }

    /**
     * Base holder. Each row layout is looked up for a settings_text view, and the subclasses add
     * the widgets their type needs.
     */
    private class SettingsViewHolder extends RecyclerView.ViewHolder {

        TextView text;

        public SettingsViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.settings_text);

        }
    }

    private class SettingsViewHolderHeader extends SettingsViewHolder {

        /**
         * Set to the same view the base constructor already finds. Binding goes through the base
         * field, because the adapter types holders as SettingsViewHolder.
         */
        TextView text;

        public SettingsViewHolderHeader(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.settings_text);
        }
    }

    private class SettingsViewHolderToggle extends SettingsViewHolder {

        CheckBox toggleButton;

        public SettingsViewHolderToggle(View itemView) {
            super(itemView);
            toggleButton = itemView.findViewById(R.id.settings_toggle);
        }
    }

    private class SettingsViewHolderTwoTexts extends SettingsViewHolder {

        TextView secondaryText;

        public SettingsViewHolderTwoTexts(View itemView) {
            super(itemView);
            secondaryText = itemView.findViewById(R.id.settings_text_secondary);
        }
    }

    private class SettingsViewHolderImage extends SettingsViewHolder {

        ImageView image;

        public SettingsViewHolderImage(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.settings_image);
        }
    }

    /**
     * Returns versionName and versionCode as, for example, "1.4.0 (140)". On any failure it prints
     * the trace and returns an empty string.
     */
    private String getAppVersion() {

        String retVal = "";
        try {

            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            retVal = pInfo.versionName.concat(" (").concat(String.valueOf(pInfo.versionCode)).concat(")");

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return retVal;
    }

    private String getAppName() {
        return getString(R.string.app_name);
    }
}
