package com.dhh.rxlifecycle2;

import android.app.Activity;

/**
 * Stand-in for dhh's RxLifecycle2 (not served): binds RxJava 2 sequences to an activity.
 */
public class RxLifecycle {

    public static LifecycleManager with(Activity activity) {
        return new LifecycleManager(activity);
    }
}
