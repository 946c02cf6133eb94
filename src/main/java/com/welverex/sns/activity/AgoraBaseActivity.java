/*
 * Base for call screens. onCreate makes sure the application's shared RtcManager exists, the
 * getters hand out its engine, config and listener, and subclasses must supply initListeners and
 * joinCall.
 */
package com.welverex.sns.activity;

import android.os.Bundle;

import com.welverex.sns.MyApplication;
import com.welverex.sns.base.BaseActivity;
import com.rtc.model.RtcConfig;
import com.rtc.model.RtcListener;
import com.rtc.model.RtcManager;

import io.agora.rtc.RtcEngine;

public abstract class AgoraBaseActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((MyApplication) getApplication()).initRtcManager();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected RtcEngine getRtcEngine() {
        // Unlike getRtcManager, this and the two getters below dereference the manager, so they
        // throw NullPointerException if initRtcManager has not run.
        return ((MyApplication) getApplication()).getRtcManager().getRtcEngine();
    }

    protected final RtcManager getRtcManager() {
        return ((MyApplication) getApplication()).getRtcManager();
    }

    protected final RtcConfig getRtcConfig() {
        return ((MyApplication) getApplication()).getRtcManager().getRtcConfig();
    }

    protected final RtcListener getRtcListener() {
        return ((MyApplication) getApplication()).getRtcManager().getRtcListener();
    }

    protected abstract void initListeners();

    protected abstract void joinCall();
}
