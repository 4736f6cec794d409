package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Cloud Messaging's RemoteMessage: the sender, the data payload and the
 * notification (title and body) of a push message. Tests build one with the public constructor.
 */
public class RemoteMessage {

    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    /**
     * A message from the sender with the data payload (null for none) and a notification with the
     * title and body (none when both are null).
     */
    public RemoteMessage(String from, Map<String, String> data, String title, String body) {
        this.from = from;
        this.data = data == null ? new HashMap<String, String>() : new HashMap<>(data);
        this.notification = title == null && body == null ? null : new Notification(title, body);
    }

    public String getFrom() {
        return from;
    }

    /** The data payload; empty, never null, when there is none. */
    public Map<String, String> getData() {
        return data;
    }

    /** The notification part, or null when the message has none. */
    public Notification getNotification() {
        return notification;
    }

    /** The notification part of a message. */
    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
