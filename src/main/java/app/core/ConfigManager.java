package app.core;

import java.util.List;
import java.util.Map;

import um.model.ConfigModel;

/**
 * Keeps what was measured for the current configuration: each line's ping by name and when the
 * pings were saved. A new configuration drops the old pings, so the next load pings again.
 */
public class ConfigManager {

    /**
     * Null until a configuration is set; setConfigs(null) is allowed and only clears the pings.
     */
    private List<ConfigModel> configs;
    private Map<String, Integer> pingMap;
    private long lastUpdateTime;

    /**
     * The holder class creates the one instance on first call, and class initialization makes that
     * creation thread-safe.
     */
    public static ConfigManager getInstance() {
        return ConfigManagerHolder.instance;
    }

    public void setConfigs(List<ConfigModel> configs) {
        this.configs = configs;
        // A null ping map tells readers the pings are not yet measured for these configs.
        this.pingMap = null;
    }

    public Map<String, Integer> getPingMap() {
        return this.pingMap;
    }

    public void savePingMap(Map<String, Integer> pingMap) {
        this.pingMap = pingMap;
    }

    public long getLastUpdateTime() {
        return this.lastUpdateTime;
    }

    public void saveTimestamp(long timestamp) {
        this.lastUpdateTime = timestamp;
    }

    private static class ConfigManagerHolder {
        private static final ConfigManager instance = new ConfigManager();
    }
}
