package com.xiaomi.ai.local.interfaces.resource_provider;

/**
 * Stand-in for the resource provider of the maker's local-skill SDK (host SPI): the host's
 * resources, handed to a skill script as a whole.
 */
public interface ResourceProvider {
}
