// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging), written for this
// project. A plain Service whose callbacks the app overrides; nothing calls them by itself and
// nothing goes over the network (tests call them directly).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    // a new push id for this installation
    public void onNewToken(String token) {
    }

    // a push message for the app
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
