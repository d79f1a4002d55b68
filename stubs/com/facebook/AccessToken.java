/* Stand-in for the Facebook SDK's AccessToken: the signed-in user's id and declined permissions. */
package com.facebook;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class AccessToken {
    private static AccessToken current;
    private final String token;
    private final String userId;
    private final Set<String> declined;

    public AccessToken(String token, String userId, Set<String> declinedPermissions) {
        this.token = token;
        this.userId = userId;
        this.declined = declinedPermissions == null ? Collections.emptySet() : new HashSet<>(declinedPermissions);
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getDeclinedPermissions() {
        return declined;
    }
}
