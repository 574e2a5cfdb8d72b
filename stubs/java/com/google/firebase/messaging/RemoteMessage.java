// Stand-in for Firebase Cloud Messaging (not served here): no push server is reached.
package com.google.firebase.messaging;

import java.util.Map;

/** A data message. */
public class RemoteMessage {
    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    /** The message's data. */
    public Map<String, String> getData() {
        return data;
    }

    /** The notification part, which a data message does not carry. */
    public Object getNotification() {
        return null;
    }

    @Override
    public String toString() {
        return "RemoteMessage" + data;
    }
}
