package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (not served by any registry).
 * There is no FCM connection here; a run delivers a message as FCM would, by starting the app's
 * messaging service with an intent of action MESSAGING_EVENT whose extras are the message (see
 * RemoteMessage), or a new token with action NEW_TOKEN and extra "token". Each is handed to
 * onMessageReceived / onNewToken on a background thread, one at a time.
 */
public class FirebaseMessagingService extends Service {

    public static final String MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    public static final String NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    /**
     * Any other action is dropped here; Firebase's service also reports deleted and sent messages
     * and send errors.
     */
    @Override
    public final int onStartCommand(final Intent intent, int flags, final int startId) {
        executor.execute(() -> {
            if (intent != null && MESSAGING_EVENT.equals(intent.getAction()) && intent.getExtras() != null) {
                onMessageReceived(new RemoteMessage(intent.getExtras()));
            } else if (intent != null && NEW_TOKEN.equals(intent.getAction())) {
                onNewToken(intent.getStringExtra("token"));
            }
            stopSelf(startId);
        });
        return START_NOT_STICKY;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }
}
