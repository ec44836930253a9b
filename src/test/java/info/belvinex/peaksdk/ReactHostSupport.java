/*
 * Static helpers for tests that play the React Native host towards the app. They reach the React
 * context built by the activity and make the themed context views are created with. They also
 * fetch view managers by name and read back the view and device events that the JS modules
 * recorded. The rest set shadow-node props through their @ReactProp setters by reflection, read
 * private fields, and collect callback and promise answers in Answers. Every helper needs the
 * activity's React context to exist already, so they are used after launch.
 */
package info.belvinex.peaksdk;

import android.os.Looper;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.ReactShadowNode;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import info.belvinex.peaksdk.activities.SdkMainActivity;
import info.belvinex.peaksdk.ads.provider.FeedAdsProvider;

import static org.robolectric.Shadows.shadowOf;

/** What the React Native host gives the app's modules and views, for tests that play the JS side. */
final class ReactHostSupport {
    private ReactHostSupport() {
    }

    /** The activity's DFP banner provider once it holds the InnerItemAdCacheSize (2) ads of the server's configuration. */
    static FeedAdsProvider dfpBannersReady(SdkMainActivity activity) {
        // Polls the main looper until the banner provider reports exactly 2 available ads.
        final FeedAdsProvider banners = activity.getInnerItemAdsProvider().getBannerAdsProvider();
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return banners.getAvailableAdCount() == 2;
            }
        });
        return banners;
    }

    /** The React context the launched activity built. */
    static ReactContext react(SdkMainActivity activity) {
        return activity.mReactInstanceManager.getCurrentReactContext();
    }

    /** The context the host creates views with: the activity, sharing the application context's modules. */
    static ThemedReactContext themed(SdkMainActivity activity) {
        // The cast assumes the current context is a ReactApplicationContext; any other kind throws
        // ClassCastException.
        return new ThemedReactContext((ReactApplicationContext) react(activity), activity);
    }

    @SuppressWarnings("unchecked")
    static <M extends ViewManager> M manager(SdkMainActivity activity, String name) {
        // The unchecked cast is only checked at the caller, where a manager of another type throws
        // on use.
        return (M) react(activity).getNativeModule(UIManagerModule.class).getViewManager(name);
    }

    /** View events as "tag:name=payload", in order. */
    static List<String> viewEvents(ReactContext react) {
        List<String> out = new ArrayList<>();
        // Each received entry is turned into text by its own toString, in the order it was
        // recorded.
        for (RCTEventEmitter.Received received : react.getJSModule(RCTEventEmitter.class).received) {
            out.add(received.toString());
        }
        return out;
    }

    /** Device events as "name=data", in order. */
    static List<String> deviceEvents(ReactContext react) {
        List<String> out = new ArrayList<>();
        for (DeviceEventManagerModule.Emitted emitted
                : react.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emitted) {
            out.add(emitted.toString());
        }
        return out;
    }

    /**
     * As the host does for a prop of a view's layout side: a new node of the manager's shadow node class gets
     * the tag, and the value goes to that class's @ReactProp setter of that name.
     */
    static ReactShadowNode shadowNode(ViewManager manager, int tag, String prop, Object value) {
        // The node is built by the manager itself, so it has the manager's own shadow node class.
        ReactShadowNode node = manager.createShadowNodeInstance();
        node.setReactTag(tag);
        setShadowProp(manager, node, prop, value);
        return node;
    }

    static void setShadowProp(ViewManager manager, ReactShadowNode node, String prop, Object value) {
        // getMethods sees only public methods, inherited ones included; the first setter whose
        // @ReactProp name matches is invoked and the search stops.
        for (Method method : manager.getShadowNodeClass().getMethods()) {
            ReactProp annotation = method.getAnnotation(ReactProp.class);
            if (annotation != null && annotation.name().equals(prop)) {
                try {
                    // The value is passed as the setter's single argument; a value of the wrong
                    // type throws IllegalArgumentException, which is not caught here.
                    method.invoke(node, value);
                    return;
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
        // Reached when no public setter carries that prop name.
        throw new AssertionError("no shadow prop " + prop + " on " + manager.getShadowNodeClass().getSimpleName());
    }

    static void idle() {
        // Runs only the main-looper tasks already due, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A private field of the app's object (for state no getter shows). */
    static Object field(Object owner, String name) {
        // Walks from the object's class up to Object; a field in a subclass hides one of the same
        // name further up.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    /** A JS callback or promise: keeps every answer. */
    static final class Answers implements Callback, Promise {
        /**
         * Each answer is kept as the list of its arguments; resolve stores a one-element list.
         */
        final List<List<Object>> calls = new ArrayList<>();

        @Override
        public void invoke(Object... args) {
            calls.add(Arrays.asList(args));
        }

        @Override
        public void resolve(Object value) {
            calls.add(Arrays.asList(value));
        }

        /** The first argument of the last answer. */
        Object last() {
            // Throws if nothing has answered yet.
            return calls.get(calls.size() - 1).get(0);
        }
    }
}
