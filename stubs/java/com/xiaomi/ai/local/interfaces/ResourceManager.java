package com.xiaomi.ai.local.interfaces;

/**
 * Stand-in for the host's resource manager of the maker's local-skill SDK (host SPI): hands out
 * the host's providers to skills.
 */
public interface ResourceManager {
    /**
     * The host's system-control provider; scripts reach it by name.
     */
    Object getSystemControlProvider();
}
