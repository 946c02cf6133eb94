package com.dhh.websocket;

import java.util.concurrent.TimeUnit;

/**
 * Stand-in for dhh's RxWebSocket settings (not served): whether received frames are logged, and
 * how long to wait before a lost websocket is opened again.
 */
public class Config {

    final boolean showLog;
    final long reconnectInterval;
    final TimeUnit reconnectIntervalTimeUnit;

    private Config(Builder builder) {
        showLog = builder.showLog;
        reconnectInterval = builder.reconnectInterval;
        reconnectIntervalTimeUnit = builder.reconnectIntervalTimeUnit;
    }

    public static class Builder {

        private boolean showLog;
        private long reconnectInterval = 1;
        private TimeUnit reconnectIntervalTimeUnit = TimeUnit.SECONDS;

        public Builder setShowLog(boolean showLog) {
            this.showLog = showLog;
            return this;
        }

        public Builder setReconnectInterval(long reconnectInterval, TimeUnit timeUnit) {
            this.reconnectInterval = reconnectInterval;
            this.reconnectIntervalTimeUnit = timeUnit;
            return this;
        }

        public Config build() {
            return new Config(this);
        }
    }
}
