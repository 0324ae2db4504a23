// Stand-in for Bukkit's API: a configuration read from and written to a YAML file through SnakeYAML.
// An item is written as "!item QUARTZ x5" and loads back as an ItemStack; an array is written as a list,
// and so loads back as a List, an empty slot as null, a section as a mapping, anything else as plain YAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.AbstractConstruct;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.ScalarNode;
import org.yaml.snakeyaml.nodes.Tag;
import org.yaml.snakeyaml.representer.Representer;

public class FileConfiguration extends ConfigurationSection {
    private static final Tag ITEM = new Tag("!item");
    private static final Yaml YAML = yaml();

    /** The configuration in the file, or an empty one while there is no file. */
    public FileConfiguration(File file) throws IOException {
        super(file.exists() ? YAML.load(Files.readString(file.toPath())) : null);
    }

    public void save(File file) throws IOException {
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), YAML.dump(this));
    }

    private static Yaml yaml() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Representer representer = new Representer(options) {
            {
                // Bukkit's YamlConfiguration writes an ItemStack as a mapping under an == key, not
                // as a tagged scalar.
                representers.put(ItemStack.class, item -> representScalar(ITEM, item.toString()));
                multiRepresenters.put(ConfigurationSection.class, data -> {
                    ConfigurationSection section = (ConfigurationSection) data;
                    Map<String, Object> values = new LinkedHashMap<>();
                    for (String key : section.getKeys(false)) {
                        values.put(key, section.get(key));
                    }
                    return representMapping(Tag.MAP, values, DumperOptions.FlowStyle.AUTO);
                });
            }
        };
        SafeConstructor constructor = new SafeConstructor(new LoaderOptions()) {
            {
                yamlConstructors.put(ITEM, new AbstractConstruct() {
                    @Override
                    public Object construct(Node node) {
                        String[] item = constructScalar((ScalarNode) node).split(" x");
                        return new ItemStack(Material.valueOf(item[0]), Integer.parseInt(item[1]));
                    }
                });
            }
        };
        return new Yaml(constructor, representer, options);
    }
}
