// Stand-in for Firebase instance id (not served here): the push token is one this stand-in
// makes, a random id kept for the life of the process.
package com.google.firebase.iid;

import java.util.UUID;

import com.google.android.gms.tasks.Task;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId s_Instance = new FirebaseInstanceId();
    private final String m_Token = UUID.randomUUID().toString().replace("-", "");

    public static FirebaseInstanceId getInstance() { return s_Instance; }

    public Task<InstanceIdResult> getInstanceId() {
        return new Task<>(new InstanceIdResult(m_Token), null);
    }
}
