// Stand-in for Bukkit's API: values under dotted paths ("kits.pvp.main"), a section for each level.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {
    private final Map<String, Object> values = new LinkedHashMap<>();

    /** A section that holds the given values (none when null); the maps among them become sections. */
    public ConfigurationSection(Map<?, ?> values) {
        if (values != null) {
            values.forEach((key, value) -> this.values.put(String.valueOf(key),
                    value instanceof Map ? new ConfigurationSection((Map<?, ?>) value) : value));
        }
    }

    public Object get(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            return values.get(path);
        }
        Object section = values.get(path.substring(0, dot));
        return section instanceof ConfigurationSection ? ((ConfigurationSection) section).get(path.substring(dot + 1)) : null;
    }

    /** Sets the value at the path, making the sections on the way; null removes it. */
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            if (value == null) {
                values.remove(path);
            } else {
                values.put(path, value);
            }
            return;
        }
        String key = path.substring(0, dot);
        if (!(values.get(key) instanceof ConfigurationSection)) {
            values.put(key, new ConfigurationSection(null));
        }
        ((ConfigurationSection) values.get(key)).set(path.substring(dot + 1), value);
    }

    public ConfigurationSection createSection(String path) {
        ConfigurationSection section = new ConfigurationSection(null);
        set(path, section);
        return section;
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    /** False when the value is missing or not a boolean. */
    public boolean getBoolean(String path) {
        return Boolean.TRUE.equals(get(path));
    }

    public ConfigurationSection getConfigurationSection(String path) {
        Object section = get(path);
        return section instanceof ConfigurationSection ? (ConfigurationSection) section : null;
    }

    /** The direct keys; the plug-in asks for no deep ones. */
    public Set<String> getKeys(boolean deep) {
        return new LinkedHashSet<>(values.keySet());
    }
}
