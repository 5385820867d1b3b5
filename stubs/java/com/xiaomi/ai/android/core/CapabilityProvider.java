// Stand-in for the maker's Android SDK com.xiaomi.ai.android.core.CapabilityProvider: where a
// channel finds the capabilities the app registered (Engine is one).
package com.xiaomi.ai.android.core;

import com.xiaomi.ai.android.capability.Capability;

public interface CapabilityProvider {
    <T extends Capability> T getCapability(Class<T> type);
}
