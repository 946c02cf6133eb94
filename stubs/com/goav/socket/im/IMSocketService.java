package com.goav.socket.im;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.goav.socket.client.GameSocketClient;

/**
 * Stand-in for the socket service of com.goav.socket (not served): a bound service holding one
 * socket client, handed out by its binder.
 */
public class IMSocketService extends Service {

    private final GameSocketClient client = new GameSocketClient();

    @Override
    public IBinder onBind(Intent intent) {
        return new SocketBinder();
    }

    public class SocketBinder extends Binder {

        public GameSocketClient getClient() {
            return client;
        }
    }
}
