// Stand-in for the maker's spec SDK com.xiaomi.ai.api.intent.GeneralType: a slot value written as its text.
package com.xiaomi.ai.api.intent;

public abstract class GeneralType<T> {
}
