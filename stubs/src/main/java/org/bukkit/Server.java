// Stand-in for the Minecraft server and Bukkit's Server. It loads the one plug-in named by plugin.yml (from
// the jar given as its argument, else from the classpath), enables it, and runs the console lines of standard
// input (see the README) until "stop" or the end of input; then it disables the plug-in.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final PluginManager pluginManager = new PluginManager();
    private final World world = new World("world");
    private final Map<String, Player> players = new HashMap<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            System.out.println("[console] " + message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }
    };
    private Map<String, Map<String, Object>> commands;
    private JavaPlugin plugin;
    private Block sign;

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %4$s: %5$s%6$s%n");
        ClassLoader loader = args.length == 0 ? Server.class.getClassLoader()
                : new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()});
        Bukkit.getServer().run(loader, new BufferedReader(new InputStreamReader(System.in)));
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    /** Runs the command line as the sender; when the plug-in returns false the sender gets the usage. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split(" +");
        String name = words[0].toLowerCase();
        // Only exact plugin.yml names match; Bukkit also resolves aliases and checks the command's
        // permission node before onCommand.
        if (!commands.containsKey(name)) {
            sender.sendMessage("Unknown command.");
            return false;
        }
        // An exception from onCommand propagates unchanged, where Bukkit wraps it in a
        // CommandException.
        if (!plugin.onCommand(sender, new Command(name), words[0], Arrays.copyOfRange(words, 1, words.length))) {
            sender.sendMessage(String.valueOf(commands.get(name).get("usage")).replace("<command>", words[0]));
        }
        return true;
    }

    /** Players join when first named, and again after they quit. */
    private Player player(String name) {
        return players.computeIfAbsent(name, key -> new Player(key, world));
    }

    @SuppressWarnings("unchecked")
    private void run(ClassLoader loader, BufferedReader in) throws Exception {
        Map<String, Object> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
        commands = (Map<String, Map<String, Object>>) description.get("commands");
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        // onLoad is never called, where Bukkit calls it before onEnable.
        plugin.onEnable();
        System.out.println("[server] Enabled " + description.get("name"));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            try {
                if (!line.isBlank()) {
                    console(line.trim());
                }
            } catch (Exception e) {
                e.printStackTrace(System.out);
            }
        }
        plugin.onDisable();
        System.out.println("[server] Stopped");
    }

    private void console(String line) throws Exception {
        String[] words = line.split(" +");
        if (words[0].equals("console")) {
            dispatchCommand(console, line.split(" +", 2)[1]);
            return;
        }
        Player player = player(words[1]);
        PlayerInventory inventory = player.getInventory();
        switch (words[0]) {
            case "perm":
                player.addPermission(words[2]);
                break;
            case "give":
            case "wear":
                ItemStack item = new ItemStack(Material.valueOf(words[2].toUpperCase()),
                        words.length > 3 ? Integer.parseInt(words[3]) : 1);
                ItemStack[] slots = words[0].equals("give") ? inventory.getContents() : inventory.getArmorContents();
                slots[Arrays.asList(slots).indexOf(null)] = item;
                if (words[0].equals("give")) {
                    inventory.setContents(slots);
                } else {
                    inventory.setArmorContents(slots);
                }
                break;
            case "inv":
                System.out.println("[inv " + words[1] + "] " + player);
                break;
            case "chat":
                player.chat(line.split(" +", 3)[2]);
                break;
            case "sign":
                String[] lines = {words.length > 2 ? words[2] : "", words.length > 3 ? words[3] : "", "", ""};
                pluginManager.callEvent(new SignChangeEvent(player, lines));
                sign = new Block(Material.SIGN_POST, new Sign(lines));
                break;
            case "click":
                pluginManager.callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, sign));
                break;
            case "kill":
                List<ItemStack> drops = Stream.concat(Arrays.stream(inventory.getContents()),
                        Arrays.stream(inventory.getArmorContents())).filter(Objects::nonNull)
                        .collect(Collectors.toCollection(ArrayList::new));
                pluginManager.callEvent(new PlayerDeathEvent(player, drops));
                System.out.println("[server] " + words[1] + " died and dropped " + drops);
                inventory.clear();
                break;
            case "quit":
                players.remove(words[1]);
                System.out.println("[server] " + words[1] + " left; naming them again joins a new player");
                break;
            case "hit":
                pluginManager.callEvent(new EntityDamageByEntityEvent(player, player(words[2])));
                break;
            default:
                System.out.println("[server] Unknown console line: " + line);
        }
    }
}
