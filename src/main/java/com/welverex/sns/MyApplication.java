/*
 * Sets up process-wide state for the app. A static block registers the default SmartRefreshLayout
 * header and footer. attachBaseContext installs MultiDex and, on OPPO-brand devices, stops the
 * finalizer watchdog through reflection. onCreate stores the singleton, then initialises the share
 * platforms, JPush, Umeng and Bugly. getContext returns the stored instance and throws until
 * onCreate has run, while the RtcManager is built lazily by initRtcManager and read through
 * getRtcManager.
 */
package com.welverex.sns;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import cn.jpush.android.api.JPushInterface;

import com.rtc.model.RtcManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MyApplication extends MultiDexApplication {

    /**
     * Assigned in onCreate and read by getContext, which throws while it is still null.
     */
    private static MyApplication instance;

    /**
     * Null until initRtcManager first runs; both accessors synchronize on this application object,
     * so it is built at most once.
     */
    private RtcManager rtcManager;

    static {
        // Runs once when the class loads, so these creators are in place before activities build
        // their refresh layouts, and any layout without its own header or footer gets these.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @Override
            @NonNull
            public RefreshHeader createRefreshHeader(@NonNull Context context, @NonNull RefreshLayout layout) {
                layout.setPrimaryColorsId(R.color.colorPrimary, android.R.color.white);//全局设置（主题颜色）
                return new ClassicsHeader(context).setSpinnerStyle(SpinnerStyle.Translate);//指定为经典Header
            }
        });
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @Override
            @NonNull
            public RefreshFooter createRefreshFooter(@NonNull Context context, @NonNull RefreshLayout layout) {
                //指定为经典Footer

                return new ClassicsFooter(context).setSpinnerStyle(SpinnerStyle.Translate);
            }
        });
    }

    /**
     * @return 应用的 Context
     */
    public static Context getContext() {
        // Throws if called before onCreate has assigned the instance, for example from code that
        // runs during attachBaseContext or from a static initialiser.
        if (instance == null) {
            throw new RuntimeException("Please AndroidManifest.XML configuration MyApplication");
        }
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
        stopFinalizerWatchdog();
    }

    // 在 OPPO 设备上通过反射停止 FinalizerWatchdogDaemon
    private void stopFinalizerWatchdog() {
        try {
            // Only a brand string equal to OPPO, ignoring case, enters this branch; on any other
            // device the method does nothing.
            if ("OPPO".equalsIgnoreCase(Build.BRAND)) {
                Class<?> clazz = Class.forName("java.lang.Daemons$FinalizerWatchdogDaemon");

                // stop is declared on the daemon's superclass, so it is looked up there and then
                // invoked on the watchdog subclass's static INSTANCE field value.
                Method method = clazz.getSuperclass().getDeclaredMethod("stop");
                method.setAccessible(true);

                Field field = clazz.getDeclaredField("INSTANCE");
                field.setAccessible(true);

                method.invoke(field.get(null));
            }
        } catch (Exception e) {
            // Any reflection failure, such as a missing class, method or field on a given runtime,
            // is only printed; startup continues with the watchdog left running.
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned first so that getContext already works for any code the SDK setup below
        // reaches.
        instance = this;
        // Registers the Weixin and QQ credentials, read from string resources, with the Umeng
        // share configuration.
        PlatformConfig.setWeixin(getString(R.string.weixin_app_key), getString(R.string.weixin_app_id));
        PlatformConfig.setQQZone(getString(R.string.qq_app_key), getString(R.string.qq_app_id));

        //极光SDK
        //关闭调试日志
        JPushInterface.setDebugMode(false);
        //初始化JPush
        JPushInterface.init(this);

        //友盟
        UMConfigure.setLogEnabled(false);
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "");
        UMShareAPI.get(this);

        // The Bugly key comes from resources, and the final false argument turns off Bugly's debug
        // mode.
        final String APP_ID = getString(R.string.bugly_release_key);
        CrashReport.initCrashReport(getApplicationContext(), APP_ID, false);
    }

    /**
     * Only the first call creates, starts and waits for the manager; later calls return at once.
     * Because the method is synchronized, a concurrent caller blocks until waitForReady returns,
     * and the waiting happens on the calling thread.
     */
    public synchronized void initRtcManager() {
        if (rtcManager == null) {
            rtcManager = new RtcManager(getApplicationContext());
            rtcManager.start();
            rtcManager.waitForReady();
        }
    }

    /**
     * Returns null until initRtcManager has completed once.
     */
    public synchronized RtcManager getRtcManager() {
        return rtcManager;
    }
}
