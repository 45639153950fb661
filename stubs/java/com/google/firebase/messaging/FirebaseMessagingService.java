// Stand-in for Firebase Cloud Messaging (not served here): the service that push messages and
// new tokens are delivered to; Deliver hands a message to it as the real one does.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) {}

    public void onNewToken(String token) {}

    public IBinder onBind(Intent intent) { return null; }
}
