// Stand-in for Firebase Cloud Messaging (not served here): a push message and its data keys.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> m_Data;

    public RemoteMessage(Map<String, String> data) { m_Data = data; }

    public Map<String, String> getData() { return m_Data; }
}
