/*
 * Keeps a single, process-wide game time configuration, defaulting to end time 36 and bet time 26.
 * setConfig validates a replacement. updateConfig then stores it on the lazily built singleton,
 * passes it to notifyObservers on the private Observable and logs both times.
 */
package com.king.beautifulgame.a;

import android.util.Log;

import com.king.beautifulgame.a.GameConfig.TimeConfig;

import java.util.Observable;
import java.util.Observer;

public class GameConfigHolder {
    // Observable only notifies after setChanged(), which is protected
    private Observable observable = new Observable() {
        @Override
        public void notifyObservers(Object arg) {
            setChanged();
            super.notifyObservers(arg);
        }
    };
    private TimeConfig config;

    private GameConfigHolder() {
        // 默认的时间
        config = new TimeConfig(36, 26);
    }

    public static TimeConfig getConfig() {
        return ConfigHolder.INSTANCE.config;
    }

    /**
     * 如果参数有任何一个不合法，都不会更新配置
     * 结束时间和投注时间必须大于0，且结束时间必须大于投注时间
     *
     * @param config 游戏时间配置
     */
    public static void setConfig(TimeConfig config) {
        // Example: end 36 with bet 26 is accepted; end 20 with bet 30, or any zero or negative
        // time, is dropped silently and the old config stays.
        if (null != config && config.getEndTime() > 0 && config.getBetTime() > 0 &&
                config.getEndTime() > config.getBetTime()) {
            ConfigHolder.INSTANCE.updateConfig(config);
        }
    }

    public void updateConfig(TimeConfig config) {
        this.config = config;
        observable.notifyObservers(this.config);
        Log.d("GameConfig", "end-time=" + config.getEndTime() + ",bet-time=" + config.getBetTime());
    }

    public interface ConfigObserver extends Observer {
    }

    protected static final class ConfigHolder {
        /**
         * The JVM creates INSTANCE once, on first use of ConfigHolder, and class initialization
         * makes that creation thread-safe.
         */
        protected static final GameConfigHolder INSTANCE = new GameConfigHolder();
    }
}
