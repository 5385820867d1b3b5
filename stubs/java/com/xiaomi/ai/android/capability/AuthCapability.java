// Stand-in for the maker's Android SDK: the capability an Engine asks for an access token.
package com.xiaomi.ai.android.capability;

public abstract class AuthCapability extends Capability {
    public abstract String onGetToken(int authType, boolean forceRefresh);
}
