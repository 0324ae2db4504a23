// Stand-in for Bukkit's API: the base class of a plug-in's main class. Its name comes from the plugin.yml
// beside it; its data folder is plugins/<name> under the working folder, with config.yml in it.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin {
    private final String name = new Yaml().<Map<String, Object>>load(
            getClass().getClassLoader().getResourceAsStream("plugin.yml")).get("name").toString();
    private final Logger logger = Logger.getLogger(name);
    private FileConfiguration config;

    /**
     * Abstract here; in Bukkit onEnable, onDisable and onCommand have default bodies, so
     * subclasses needn't override them.
     */
    public abstract void onEnable();

    public abstract void onDisable();

    public abstract boolean onCommand(CommandSender sender, Command cmd, String label, String[] args);

    public File getDataFolder() {
        return new File("plugins", name);
    }

    public Logger getLogger() {
        return logger;
    }

    /** Loads config.yml on the first call; an empty configuration while there is none. */
    public FileConfiguration getConfig() {
        if (config == null) {
            try {
                // Unlike Bukkit, no defaults from the jar's config.yml are attached.
                config = new FileConfiguration(new File(getDataFolder(), "config.yml"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return config;
    }

    public void saveConfig() {
        try {
            getConfig().save(new File(getDataFolder(), "config.yml"));
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save config.yml", e);
        }
    }
}
