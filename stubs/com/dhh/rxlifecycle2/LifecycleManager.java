package com.dhh.rxlifecycle2;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Cancellable;

/**
 * Stand-in for dhh's RxLifecycle2 (not served): the lifecycle of one activity, which ends the
 * sequences bound to it when the activity is destroyed.
 */
public class LifecycleManager {

    private final Activity activity;

    LifecycleManager(Activity activity) {
        this.activity = activity;
    }

    public <T> ObservableTransformer<T, T> bindToLifecycle() {
        final Observable<Activity> destroyed = Observable.create(new ObservableOnSubscribe<Activity>() {
            @Override
            public void subscribe(final ObservableEmitter<Activity> emitter) {
                final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(Activity a, Bundle savedInstanceState) {
                    }

                    @Override
                    public void onActivityStarted(Activity a) {
                    }

                    @Override
                    public void onActivityResumed(Activity a) {
                    }

                    @Override
                    public void onActivityPaused(Activity a) {
                    }

                    @Override
                    public void onActivityStopped(Activity a) {
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity a, Bundle outState) {
                    }

                    @Override
                    public void onActivityDestroyed(Activity a) {
                        if (a == activity) {
                            emitter.onNext(a);
                        }
                    }
                };
                activity.getApplication().registerActivityLifecycleCallbacks(callbacks);
                emitter.setCancellable(new Cancellable() {
                    @Override
                    public void cancel() {
                        activity.getApplication().unregisterActivityLifecycleCallbacks(callbacks);
                    }
                });
            }
        });
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                return upstream.takeUntil(destroyed);
            }
        };
    }
}
