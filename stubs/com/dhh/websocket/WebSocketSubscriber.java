package com.dhh.websocket;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import okhttp3.WebSocket;
import okio.ByteString;

/**
 * Stand-in for dhh's RxWebSocket subscriber (not served): turns the events of RxWebSocket.get into
 * callbacks; the end of the sequence (disposed by a lifecycle, or closed by the server) is onClose.
 */
public abstract class WebSocketSubscriber implements Observer<WebSocketInfo> {

    private Disposable disposable;

    @Override
    public final void onSubscribe(Disposable d) {
        disposable = d;
    }

    /**
     * Ends this subscription; the websocket closes when it was the last one of its URL.
     */
    public final void dispose() {
        if (disposable != null) {
            disposable.dispose();
        }
    }

    @Override
    public final void onNext(WebSocketInfo info) {
        if (info.reconnect) {
            onReconnect();
        } else if (info.string != null) {
            onMessage(info.string);
        } else if (info.byteString != null) {
            onMessage(info.byteString);
        } else {
            onOpen(info.webSocket);
        }
    }

    @Override
    public final void onError(Throwable e) {
        onClose();
    }

    @Override
    public final void onComplete() {
        onClose();
    }

    public void onOpen(WebSocket webSocket) {
    }

    public void onMessage(String text) {
    }

    public void onMessage(ByteString byteString) {
    }

    protected void onReconnect() {
    }

    protected void onClose() {
    }
}
