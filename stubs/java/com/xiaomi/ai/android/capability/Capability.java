// Stand-in for the maker's Android SDK: the base of every capability an Engine is handed.
package com.xiaomi.ai.android.capability;

public abstract class Capability {
}
