// Stand-in for Firebase instance id (not served here): the result holding the push token.
package com.google.firebase.iid;

public class InstanceIdResult {
    private final String m_Token;

    InstanceIdResult(String token) { m_Token = token; }

    public String getToken() { return m_Token; }
}
