/*
 * Stand-in for RemoteMessage of the Firebase push SDK, which is not served here and works only
 * with Google's push servers. It only holds the values it is made from (sender, data payload and
 * an optional notification block with title and body); nothing delivers one by itself.
 */
package com.google.firebase.messaging

class RemoteMessage(val from: String?,
                    val data: Map<String, String>,
                    val notification: Notification?) {

    class Notification(val title: String?, val body: String?)
}
