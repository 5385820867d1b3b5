// Stand-in for the maker's Android SDK: the capability an Engine reports errors to.
package com.xiaomi.ai.android.capability;

import com.xiaomi.ai.error.AivsError;

public abstract class ErrorCapability extends Capability {
    public abstract void onError(AivsError error);
}
