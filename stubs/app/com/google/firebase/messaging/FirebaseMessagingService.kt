/*
 * Stand-in for FirebaseMessagingService of the Firebase push SDK, which is not served here and
 * works only with Google's push servers. It is a plain Service that receives nothing by itself:
 * onMessageReceived and onNewToken do nothing here and run only when something calls them (a test).
 * onBind returns null.
 */
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class FirebaseMessagingService : Service() {

    open fun onMessageReceived(remoteMessage: RemoteMessage?) {}

    open fun onNewToken(token: String?) {}

    override fun onBind(intent: Intent?): IBinder? = null
}
