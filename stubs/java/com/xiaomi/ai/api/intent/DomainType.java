// Stand-in for the maker's spec SDK com.xiaomi.ai.api.intent.DomainType: marker of slot values bound field by field from JSON.
package com.xiaomi.ai.api.intent;

public interface DomainType {
}
