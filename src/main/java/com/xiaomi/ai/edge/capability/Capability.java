/*
 * Empty marker interface, extended by capability interfaces such as CacheCapability.
 */
package com.xiaomi.ai.edge.capability;

public interface Capability {
}
