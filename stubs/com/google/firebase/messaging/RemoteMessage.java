package com.google.firebase.messaging;

// Plain stand-in (Firebase Cloud Messaging needs Google's services, which cannot run here): a
// message from a sender with its data, built by whoever hands it to onMessageReceived.

import java.util.Map;

public class RemoteMessage {
    private final String from;
    private final Map<String, String> data;

    public RemoteMessage(String from, Map<String, String> data) {
        this.from = from;
        this.data = data;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }
}
