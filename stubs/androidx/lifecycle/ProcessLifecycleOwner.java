// Stands in for androidx.lifecycle's ProcessLifecycleOwner (lifecycle-process): the app's lifecycle, started while any activity is started and resumed while any is resumed, told to observers as a LifecycleRegistry tells them.
package androidx.lifecycle;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class ProcessLifecycleOwner implements LifecycleOwner {
    private static ProcessLifecycleOwner instance;

    private final Application application;
    private final ProcessLifecycle lifecycle = new ProcessLifecycle();
    private int started;
    private int resumed;

    /** One per application object: a new Application (a new process, or a new test) starts afresh. */
    public static LifecycleOwner get() {
        Application application = ActivityThread.currentApplication();
        if (instance == null || instance.application != application) {
            instance = new ProcessLifecycleOwner(application);
        }
        return instance;
    }

    private ProcessLifecycleOwner(Application application) {
        this.application = application;
        lifecycle.moveTo(Lifecycle.Event.ON_CREATE);
        if (application != null) {
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityStarted(Activity activity) {
                    if (++started == 1) {
                        lifecycle.moveTo(Lifecycle.Event.ON_START);
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    if (++resumed == 1) {
                        lifecycle.moveTo(Lifecycle.Event.ON_RESUME);
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    // An activity resumed before the first get() was never counted.
                    if (resumed > 0 && --resumed == 0) {
                        // ON_PAUSE is sent at once when the last resumed activity pauses.
                        // lifecycle-process instead waits a short delay and sends it only if no
                        // activity resumes in that time, so this stub's observers see a pause and
                        // resume pair where the real owner sends nothing. ON_STOP below is sent at
                        // once in the same way.
                        lifecycle.moveTo(Lifecycle.Event.ON_PAUSE);
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    if (started > 0 && --started == 0) {
                        lifecycle.moveTo(Lifecycle.Event.ON_STOP);
                    }
                }

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            });
        }
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    private final class ProcessLifecycle extends Lifecycle {
        private final List<LifecycleObserver> observers = new ArrayList<>();
        private State state = State.INITIALIZED;

        /** A new observer is brought up to the current state at once, one event at a time. */
        @Override
        public void addObserver(LifecycleObserver observer) {
            if (observers.contains(observer)) {
                return;
            }
            observers.add(observer);
            for (State at = State.INITIALIZED; at.compareTo(state) < 0; ) {
                Event event = Event.upFrom(at);
                dispatch(observer, event);
                at = event.getTargetState();
            }
        }

        @Override
        public void removeObserver(LifecycleObserver observer) {
            observers.remove(observer);
        }

        @Override
        public State getCurrentState() {
            return state;
        }

        void moveTo(Event event) {
            state = event.getTargetState();
            for (LifecycleObserver observer : new ArrayList<>(observers)) {
                dispatch(observer, event);
            }
        }

        private void dispatch(LifecycleObserver observer, Event event) {
            // An observer that implements neither DefaultLifecycleObserver nor
            // LifecycleEventObserver gets no events in this stub. The library's registry also
            // drives observers with annotated methods.
            if (observer instanceof DefaultLifecycleObserver) {
                DefaultLifecycleObserver o = (DefaultLifecycleObserver) observer;
                switch (event) {
                    case ON_CREATE: o.onCreate(ProcessLifecycleOwner.this); break;
                    case ON_START: o.onStart(ProcessLifecycleOwner.this); break;
                    case ON_RESUME: o.onResume(ProcessLifecycleOwner.this); break;
                    case ON_PAUSE: o.onPause(ProcessLifecycleOwner.this); break;
                    case ON_STOP: o.onStop(ProcessLifecycleOwner.this); break;
                    default: o.onDestroy(ProcessLifecycleOwner.this); break;
                }
            }
            if (observer instanceof LifecycleEventObserver) {
                ((LifecycleEventObserver) observer).onStateChanged(ProcessLifecycleOwner.this, event);
            }
        }
    }
}
