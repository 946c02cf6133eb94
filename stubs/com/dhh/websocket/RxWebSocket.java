package com.dhh.websocket;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Scheduler;
import io.reactivex.functions.Cancellable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * Stand-in for dhh's RxWebSocket 2.x (not served): one OkHttp websocket per URL, shared by its
 * subscribers as an RxJava 2 Observable whose events arrive on the main thread. A failed or broken
 * connection tells the subscribers (reconnect) and is opened again after the configured interval;
 * it is closed when the last subscriber goes.
 */
public class RxWebSocket {

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private static final Scheduler MAIN = Schedulers.from(new Executor() {
        @Override
        public void execute(Runnable command) {
            MAIN_HANDLER.post(command);
        }
    });
    private static final Map<String, Observable<WebSocketInfo>> OBSERVABLES = new HashMap<>();
    private static final Map<String, WebSocket> OPEN = new ConcurrentHashMap<>();
    private static Config config = new Config.Builder().build();

    public static void setConfig(Config config) {
        RxWebSocket.config = config;
    }

    public static synchronized Observable<WebSocketInfo> get(final String url) {
        Observable<WebSocketInfo> observable = OBSERVABLES.get(url);
        if (observable == null) {
            observable = Observable.create(new ObservableOnSubscribe<WebSocketInfo>() {
                @Override
                public void subscribe(final ObservableEmitter<WebSocketInfo> emitter) {
                    final WebSocket webSocket = CLIENT.newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
                        @Override
                        public void onOpen(WebSocket webSocket, Response response) {
                            OPEN.put(url, webSocket);
                            emitter.onNext(new WebSocketInfo(webSocket, null, null, false));
                        }

                        @Override
                        public void onMessage(WebSocket webSocket, String text) {
                            if (config.showLog) {
                                Log.d("RxWebSocket", url + " " + text);
                            }
                            emitter.onNext(new WebSocketInfo(webSocket, text, null, false));
                        }

                        @Override
                        public void onMessage(WebSocket webSocket, ByteString bytes) {
                            emitter.onNext(new WebSocketInfo(webSocket, null, bytes, false));
                        }

                        @Override
                        public void onClosing(WebSocket webSocket, int code, String reason) {
                            webSocket.close(code, reason);
                        }

                        @Override
                        public void onClosed(WebSocket webSocket, int code, String reason) {
                            OPEN.remove(url);
                            emitter.onComplete();
                        }

                        @Override
                        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                            OPEN.remove(url);
                            emitter.onNext(new WebSocketInfo(webSocket, null, null, true));
                            emitter.tryOnError(t);
                        }
                    });
                    emitter.setCancellable(new Cancellable() {
                        @Override
                        public void cancel() {
                            OPEN.remove(url);
                            webSocket.close(1000, null);
                        }
                    });
                }
            }).retryWhen(new Function<Observable<Throwable>, ObservableSource<?>>() {
                @Override
                public ObservableSource<?> apply(Observable<Throwable> errors) {
                    return errors.delay(config.reconnectInterval, config.reconnectIntervalTimeUnit);
                }
            }).observeOn(MAIN).share();
            OBSERVABLES.put(url, observable);
        }
        return observable;
    }

    /**
     * Sends on the open websocket of the URL; throws when none is open.
     */
    public static void send(String url, String msg) {
        WebSocket webSocket = OPEN.get(url);
        if (webSocket == null) {
            throw new IllegalStateException("websocket not open: " + url);
        }
        webSocket.send(msg);
    }
}
