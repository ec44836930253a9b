/*
 * Hosts the settings fragment on a single-pane screen with a custom action bar. Its back control
 * takes the same exit path as the system back key. onCreate adds the fragment only on a fresh
 * start, then swaps in the custom bar if it inflates and contains its back view, and reads an
 * optional screen extra. Leaving by back or up logs a screen view and plays a slide-down exit
 * animation.
 */
package info.belvinex.peaksdk.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;

import info.belvinex.peaksdk.app.R;
import info.belvinex.peaksdk.fragments.SettingsFragment;
import info.belvinex.peaksdk.logic.analytics.AnalyticsBoss;

///////////////////////////////////////////////////////////////////////////
// A Single-Pane Settings screen
///////////////////////////////////////////////////////////////////////////

public class SettingsActivity extends AbstractActivity {

    private String mCurrentScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // On recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new SettingsFragment())
                    .commit();
        }

        getSupportActionBar().setElevation(2);

        View customView = null;
        // Inflation failures are swallowed, and the default action bar then stays.
        try {
            customView = getLayoutInflater().inflate(R.layout.settings_custom_actionbar, null);
        } catch (Exception ignored) {

        }

        if (customView != null) {
            View backView = customView.findViewById(R.id.settings_custom_actionbar_back);
            if (backView != null) {
                backView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
                // Applied only when the back view exists, so a layout without it keeps the default
                // bar.
                getSupportActionBar().setCustomView(customView);
                getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            }
        }

        if (getIntent().getExtras() != null) {
            mCurrentScreen = getIntent().getExtras().getString("screen");
        }
    }


    @Override
    public boolean supportShouldUpRecreateTask(Intent targetIntent) {
        return super.supportShouldUpRecreateTask(targetIntent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AnalyticsBoss.getInstance().trackScreenView("Menu");
        finish();
        // Runs after finish so the exit animation applies to this activity's closing.
        overridePendingTransition(R.anim.empty_anim, R.anim.slide_out_to_bottom);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

}
