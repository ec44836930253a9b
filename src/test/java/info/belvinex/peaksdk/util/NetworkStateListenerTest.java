/*
 * Checks that NetworkStateListener reports only changes of the connected state, and only between
 * init and destroy. Each broadcast sets the shadow ConnectivityManager's active network and sends
 * CONNECTIVITY_ACTION. It then idles the main looper so the receiver has run before the next step.
 */
package info.belvinex.peaksdk.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworkStateListenerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void reportsEachChangeOfTheConnectedStateWhileRegistered() {
        final List<Boolean> reported = new ArrayList<>();
        NetworkStateListener listener = new NetworkStateListener(context, new NetworkStateListener.OnNetworkStateChangedListener() {
            @Override
            public void onNetworkStateChanged(boolean connected) {
                reported.add(connected);
            }
        });
        listener.init();
        broadcast(NetworkInfo.State.DISCONNECTED);
        // The repeated DISCONNECTED is not reported again: the first broadcast after init gives
        // false and this one adds nothing.
        broadcast(NetworkInfo.State.DISCONNECTED);
        broadcast(NetworkInfo.State.CONNECTED);
        listener.destroy();
        // Sent after destroy; the expected list shows that it reached no listener.
        broadcast(NetworkInfo.State.DISCONNECTED);
        assertEquals(Arrays.asList(false, true), reported);
    }

    private void broadcast(NetworkInfo.State state) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.DetailedState detailed = state == NetworkInfo.State.CONNECTED
                ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, true, state));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Broadcast receivers run on the main looper, which Robolectric only advances when it is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
