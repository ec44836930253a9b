/*
 * Drives the feed menu's sign-in row from start to finish under Robolectric. Each test sets the
 * user that LoginManager will return, launches the main activity, and taps the row and confirms
 * its dialog. It then checks the SessionManager singleton, the social identity the server stored
 * for this device, and the row's name, picture and spinner. A listener on that shared singleton
 * records every state change in order, so a test can assert the exact sequence. Setup waits for
 * the app to start. Teardown resets the login user and the session, because the singleton outlives
 * each test.
 */
package info.belvinex.peaksdk;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import info.belvinex.peaksdk.activities.SdkMainActivity;
import info.belvinex.peaksdk.app.R;
import info.belvinex.peaksdk.fragments.wrappers.WrappedFeedFragment;
import info.belvinex.peaksdk.logic.PeakImageView;
import info.belvinex.peaksdk.logic.PeakSdk;
import info.belvinex.peaksdk.logic.SessionManager;

import static info.belvinex.peaksdk.ServiceSupport.idleFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign in and out from the feed menu with the Facebook stand-in and the server's social identity. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * States in the order they arrive. JUnit makes a new test instance for each test method, so
     * every test starts with an empty list.
     */
    private final List<SessionManager.State> mStates = new ArrayList<>();
    private final SessionManager.OnSessionStateChangeListener mRecorder = new SessionManager.OnSessionStateChangeListener() {
        @Override
        public void onSessionStateChange(SessionManager sessionManager, SessionManager.State state) {
            mStates.add(state);
        }
    };

    /**
     * The login user is cleared first, so a later test that sets no user starts without one.
     * Logout runs only if a session is open. The recorder is removed so it stops collecting from
     * the singleton once this test ends.
     */
    @After
    public void signOut() {
        LoginManager.setTestUser(null, null);
        if (SessionManager.getInstance().isSignedIn()) {
            SessionManager.getInstance().logout();
        }
        SessionManager.getInstance().removeOnSessionStateChangeListener(mRecorder);
    }

    /** Opens the menu, taps its sign-in row and answers the dialog that shows with its positive button. */
    private static String tapSignInRowAndConfirm(SdkMainActivity main) {
        // The menu has to be open before its sign-in row can take a tap, so a second of idling
        // lets the opening finish.
        main.findViewById(R.id.image_menu).performClick();
        idleFor(1000);
        main.findViewById(R.id.text_signin_container).performClick();
        // The row's click is expected to show a dialog at once. Its message is read before the
        // positive button is clicked, while the dialog is still the latest one shown.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A zero-length idle runs the work the confirm posted before the caller starts asserting.
        idleFor(0);
        return message;
    }

    @Before
    public void appStarted() {
        ServiceSupport.awaitAppStart();
    }

    @Test
    public void signInShowsTheNameAndPictureAndTellsTheServerThenSignOut() {
        // The user is set before launch, so the login started by the confirm returns user id 1001.
        LoginManager.setTestUser("1001", "Dana Quinn Reyes");
        final SdkMainActivity main = AppHarness.launch().get();
        // The recorder is added after launch, so any state changes during startup are not
        // recorded.
        SessionManager.getInstance().addOnSessionStateChangeListener(mRecorder);

        assertEquals("Sign in with Facebook to join the conversation.", tapSignInRowAndConfirm(main));
        // Sign-in finishes asynchronously, so the harness keeps idling until the session reports
        // that it is signed in.
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SessionManager.getInstance().isSignedIn();
            }
        });
        // The server keys the identity by this device's id and stores the provider first, then the
        // provider's user id.
        assertArrayEquals(new String[]{"Facebook", "1001"}, AppHarness.server().socialIdentity(PeakSdk.getConfig().getDeviceId()));
        TextView name = main.findViewById(R.id.text_signin);
        // A three-word name keeps its first two words and shortens the last to its initial
        // followed by a dot.
        assertEquals("Dana Quinn R.", name.getText().toString());
        PeakImageView picture = main.findViewById(R.id.image_signin);
        assertEquals(View.VISIBLE, picture.getVisibility());
        assertTrue(picture.getHierarchy().getRoundingParams().getRoundAsCircle());
        assertNotNull(picture.getController());
        // The spinner on the row is hidden once sign-in has finished.
        assertEquals(View.GONE, main.findViewById(R.id.progress_signin).getVisibility());

        // The same row now offers sign-out. The assertions that follow run without waiting for
        // anything, so sign-out is expected to take effect within the helper's zero-length idle.
        assertEquals("Sign out of your account?", tapSignInRowAndConfirm(main));
        assertFalse(SessionManager.getInstance().isSignedIn());
        // Signing out also clears the current Facebook access token.
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals("Sign in", name.getText().toString());
        // Exactly one Loading, one SignedIn and one SignedOut, in that order, with no repeated
        // states.
        assertEquals(Arrays.asList(SessionManager.State.Loading, SessionManager.State.SignedIn, SessionManager.State.SignedOut), mStates);
    }

    @Test
    public void theMenuShowsTheNameAfterTheFeedsViewWasTakenDownAndShownAgain() {
        LoginManager.setTestUser("1001", "Dana Quinn Reyes");
        SdkMainActivity main = AppHarness.launch().get();
        WrappedFeedFragment feed = FeedTouchSupport.feed(main);
        // Detaching and then attaching the feed fragment destroys its view and builds it again, so
        // the menu row seen below is a new view. The signed-in name must still reach that new
        // view.
        main.getSupportFragmentManager().beginTransaction().detach(feed).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(feed).commitNow();
        tapSignInRowAndConfirm(main);
        AppHarness.idleUntil(() -> SessionManager.getInstance().isSignedIn());
        assertEquals("Dana Quinn R.", ((TextView) main.findViewById(R.id.text_signin)).getText().toString());
    }

    @Test
    public void loginWithoutAUserCancelsAndANamelessUserEndsSignedOut() {
        // No login user is set here, because teardown cleared it. The confirm therefore starts a
        // login that ends without a user.
        SdkMainActivity main = AppHarness.launch().get();
        SessionManager.getInstance().addOnSessionStateChangeListener(mRecorder);
        tapSignInRowAndConfirm(main);
        idleFor(1000);
        // A login that ends without a user sends no state change at all, not even Loading.
        assertTrue(mStates.isEmpty());

        // A user with an id but an empty name.
        LoginManager.setTestUser("1002", "");
        tapSignInRowAndConfirm(main);
        idleFor(1000);
        // Loading goes straight to SignedOut and never reaches SignedIn.
        assertEquals(Arrays.asList(SessionManager.State.Loading, SessionManager.State.SignedOut), mStates);
        assertFalse(SessionManager.getInstance().isSignedIn());
        assertEquals("Sign in", ((TextView) main.findViewById(R.id.text_signin)).getText().toString());
        String[] remembered = AppHarness.server().socialIdentity(PeakSdk.getConfig().getDeviceId());
        // The server may hold no identity for this device, or one left by another user, but never
        // the identity of user 1002.
        assertTrue(remembered == null || !remembered[1].equals("1002"));
    }
}
