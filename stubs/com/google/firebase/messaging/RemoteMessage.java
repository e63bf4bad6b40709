// Stand-in for Firebase Cloud Messaging's RemoteMessage (push messaging is not available here): the
// type of a push message handed to the screens; no push service delivers any.
package com.google.firebase.messaging;

public class RemoteMessage {
}
