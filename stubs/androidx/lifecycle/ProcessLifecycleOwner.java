// Stand-in for androidx lifecycle-process's ProcessLifecycleOwner (an AAR, not served): the
// lifecycle of the app as a whole, moved by its activities' callbacks (started while any is).
package androidx.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class ProcessLifecycleOwner implements LifecycleOwner {
    private static final ProcessLifecycleOwner owner = new ProcessLifecycleOwner();

    private final List<LifecycleEventObserver> observers = new ArrayList<>();
    private Lifecycle.State state = Lifecycle.State.INITIALIZED;
    private int started;
    private int resumed;

    private final Lifecycle lifecycle = new Lifecycle() {
        @Override
        public void addObserver(LifecycleObserver observer) {
            observers.add((LifecycleEventObserver) observer);
        }

        @Override
        public void removeObserver(LifecycleObserver observer) {
            observers.remove(observer);
        }

        @Override
        public Lifecycle.State getCurrentState() {
            return state;
        }
    };

    public static LifecycleOwner get() {
        return owner;
    }

    /** Joins the activities of the app; the app calls it once, at its start. */
    public static void init(Application application) {
        owner.dispatch(Lifecycle.Event.ON_CREATE, Lifecycle.State.CREATED);
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
            @Override public void onActivityStarted(Activity activity) {
                if (owner.started++ == 0) owner.dispatch(Lifecycle.Event.ON_START, Lifecycle.State.STARTED);
            }
            @Override public void onActivityResumed(Activity activity) {
                if (owner.resumed++ == 0) owner.dispatch(Lifecycle.Event.ON_RESUME, Lifecycle.State.RESUMED);
            }
            @Override public void onActivityPaused(Activity activity) {
                if (--owner.resumed == 0) owner.dispatch(Lifecycle.Event.ON_PAUSE, Lifecycle.State.STARTED);
            }
            @Override public void onActivityStopped(Activity activity) {
                if (--owner.started == 0) owner.dispatch(Lifecycle.Event.ON_STOP, Lifecycle.State.CREATED);
            }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
    }

    private void dispatch(Lifecycle.Event event, Lifecycle.State newState) {
        state = newState;
        for (LifecycleEventObserver observer : new ArrayList<>(observers)) observer.onStateChanged(this, event);
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }
}
