// Stand-in for the maker's spec SDK com.xiaomi.ai.api.intent.ApiNameMapping: finds the class of a spec name.
package com.xiaomi.ai.api.intent;

public interface ApiNameMapping {
    /** The class of a spec name such as "SendAction", "IntentionEntity.PhoneCall" or "PhoneCall.contacts"; null if none. */
    Class<?> findClass(String name);
}
