package com.xiaomi.ai.local.interfaces.download;

/**
 * Stand-in for the config notice of the maker's local-skill SDK (host SPI): where a downloaded
 * config lies, and whether it is an update.
 */
public class ConfigInfo {
    private final String configPath;
    private final boolean update;

    public ConfigInfo(String configPath, boolean update) {
        this.configPath = configPath;
        this.update = update;
    }

    public String getConfigPath() {
        return configPath;
    }

    public boolean isUpdate() {
        return update;
    }

    @Override
    public String toString() {
        return "ConfigInfo{configPath='" + configPath + "', update=" + update + '}';
    }
}
