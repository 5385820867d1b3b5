// Stand-in for the maker's spec SDK com.xiaomi.ai.api.intent.EntityType: marker of an entity's sub-type (or of "general").
package com.xiaomi.ai.api.intent;

public interface EntityType {
}
