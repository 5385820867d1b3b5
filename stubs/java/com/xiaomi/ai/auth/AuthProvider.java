// Stand-in for the maker's SDK auth source com.xiaomi.ai.auth.AuthProvider: gives the
// Authorization header a channel sends; the app hands in its own implementation.
package com.xiaomi.ai.auth;

public abstract class AuthProvider {
    public abstract String getAuthHeader(boolean forceRefresh, boolean isNewToken, Object extra);
}
