/*
 * Registers itself as its own event listener and lets players save their current inventory as a
 * named kit in the plugin config, list and remove kits, and receive a kit by command or by
 * right-clicking a prepared sign. Kits live under kits.<lowercased name> with armour and main
 * entries, and supplyKitToPlayer reads those back in either the array form held in memory or the
 * list form loaded from file. The permissions-per-kit flag decides whether
 * sensationkits.kit.<name> is needed to take a kit. The selected map is shared between selectkit
 * and the death handler: holders of sensationkits.oneperlife are entered on taking a kit and
 * removed on death. Sign clicks are turned into a typed /selectkit so they pass through the same
 * checks.
 */
package org.callavex.sensationkits;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Effect;
import org.bukkit.Material;
import org.bukkit.block.Sign;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener{
    
    /**
     * Prefix placed before most player messages; the replies to non-player senders use a
     * plain-text tag instead.
     */
    public String PLUGINTAG = ChatColor.WHITE+"["+ChatColor.LIGHT_PURPLE+"SensationKits"+ChatColor.WHITE+"] ";
    /**
     * Keys are player names and only their presence is read; the value put is always 1. An entry
     * means the player took a kit this life while holding sensationkits.oneperlife, and it is kept
     * only in memory.
     */
    HashMap<String, Integer> selected = new HashMap<String, Integer>();

    @Override
    public void onEnable() {
        // From here on the four @EventHandler methods of this class receive events.
        Bukkit.getServer().getPluginManager().registerEvents(this, this);    
        // Writes the current config to disk before setup checks the marker file.
        saveConfig();
        try {
            // An IOException from creating the marker file is only printed, and the plugin stays
            // enabled.
            setupConfig(getConfig());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    public Boolean kitExists(String kit){
        // Lowercasing matches the lowercased keys that createKit writes, so "PvP" and "pvp" find
        // the same kit.
        kit = kit.toLowerCase();
        return getConfig().contains("kits."+kit);
    }
    private void setupConfig(FileConfiguration config) throws IOException {
        // Setup runs only while the marker file is absent: it creates the file, stores
        // permissions-per-kit as false and adds an empty kits section. Once the file exists, later
        // enables leave the config as it is.
        if (!new File(getDataFolder()+"RESET"+".FILE").exists()){
            File f = new File(getDataFolder() + "RESET"+".FILE");
            f.createNewFile();
        // The section is replaced at once by the boolean false on the next line, so the key ends
        // up holding false.
        config.createSection("permissions-per-kit");
        config.set("permissions-per-kit", false);
        config.createSection("kits");
        saveConfig();
        }
    }
    @Override
    public void onDisable() {
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Each branch compares the command name ignoring case; a branch that does not return falls
        // through to the final return false.
        if (cmd.getName().equalsIgnoreCase("kitcreate")){
            if(!(sender instanceof Player)) {
                sender.sendMessage("[SensationKits] You must be an instance of a player!");
                return true;
            }      
            Player player = (Player) sender;
            // Without the permission nothing is sent here, and control reaches return false so
            // Bukkit shows the command's usage.
            if (player.hasPermission("sensationkits.kitcreate")){
                // Exactly one argument, the kit name, is accepted.
                if (args.length < 1 || args.length > 1){
                    player.sendMessage(PLUGINTAG+ChatColor.RED+"Incorrect usage. Correct format: /kitcreate <kitname>");
                    return true;
                }
                player.sendMessage(PLUGINTAG+"Creating kit: "+ChatColor.GOLD+args[0]);
                // The name is lowercased before storing, matching the lookups in kitExists and
                // supplyKitToPlayer.
                createKit(args[0].toLowerCase(), player);
                return true;
            }
        }
        if (cmd.getName().equalsIgnoreCase("kitremove")){
            if(!(sender instanceof Player)) {
                sender.sendMessage("[SensationKits] You must be an instance of a player!");
                return true;
            }      
            Player player = (Player) sender;
            if (player.hasPermission("sensationkits.kitremove")){
                if (args.length < 1 || args.length > 1){
                    player.sendMessage(PLUGINTAG+ChatColor.RED+"Incorrect usage. Correct format: /kitremove <kitname>");
                    return true;
                }
                // Setting the path to null deletes the whole kits.<name> subtree, and the message
                // is sent whether or not such a kit existed.
                player.sendMessage(PLUGINTAG+"Removed kit: "+ChatColor.GOLD+args[0]);
                                this.getConfig().set("kits."+args[0].toLowerCase(), null);
                                this.saveConfig();
                return true;
            }
        }
        if (cmd.getName().equalsIgnoreCase("listkits")){
            if(!(sender instanceof Player)) {
                sender.sendMessage("[SensationKits] You must be an instance of a player!");
                return true;
            }
            Player player = (Player) sender;
            if (player.hasPermission("sensationkits.list")){
                StringBuilder sb = new StringBuilder();
                // Zero or one argument is accepted: "/listkits" and "/listkits a" pass, "/listkits
                // a b" is rejected.
                if (args.length > 1){
                    player.sendMessage(PLUGINTAG+ChatColor.RED+"Incorrect usage. Correct format: /listkits");
                    return true;
                }
                ConfigurationSection kits = getConfig().getConfigurationSection("kits");
                for (String s:kits.getKeys(false)){
                    // Every key returned by getKeys exists, so the label rests on the permission
                    // checks. With permissions-per-kit true, a kit whose sensationkits.kit.<name>
                    // the sender lacks is listed as "You can't use"; with it false, every kit is
                    // listed as usable.
                    boolean exists = getConfig().contains("kits."+s);
                    if (exists == true && sender.hasPermission("sensationkits.kit."+s) == true){
                        sb.append("\n"+ChatColor.GREEN+"You can use: "+s);
                    } else if (exists == true && sender.hasPermission("sensationkits.kit."+s) == false && permissionsperkit() == true){
                        sb.append("\n"+ChatColor.GREEN+"You can't use: "+s);
                    } else if (exists == true && sender.hasPermission("sensationkits.kit."+s) == false && permissionsperkit() == false){
                        sb.append("\n"+ChatColor.GREEN+"You can use: "+s);
                    }
                }
                String list = sb.toString();
                // The text is empty only when the kits section has no keys.
                if (list.isEmpty()){
                    sender.sendMessage("There are currently no available kits.");
                } else {
                sender.sendMessage(PLUGINTAG+"Kit List");
                sender.sendMessage(list);
                }
                return true;
            }
            // After this message control falls through to return false.
            player.sendMessage(PLUGINTAG+ChatColor.RED+"You're missing the permission to use /listkits");
        }
        if (cmd.getName().equalsIgnoreCase("selectkit")){
            if(!(sender instanceof Player)) {
                sender.sendMessage("[SensationKits] You must be an instance of a player!");
                return true;
            }      
            Player player = (Player) sender;
            if (args.length < 1 || args.length > 1){
                player.sendMessage(PLUGINTAG+ChatColor.RED+"Incorrect usage. Correct format: /selectkit <kitname>");
                return true;
            }
            if (kitExists(args[0]) == true){
                    // With the per-kit model off, only the one-per-life lock is checked.
                    if (permissionsperkit() == false){
                        // A player already in selected is refused until the death handler removes
                        // the entry.
                        if (!selected.containsKey(player.getName())){
                                // Only holders of oneperlife are recorded, so other players may
                                // take kits again and again.
                                if (player.hasPermission("sensationkits.oneperlife")){
                                    selected.put(player.getName(), 1);
                                    supplyKitToPlayer(args[0], player);
                                    player.sendMessage(PLUGINTAG+"Giving you the kit: "+ChatColor.GOLD+args[0]);
                                    return true;
                                } else {
                                    supplyKitToPlayer(args[0], player);
                                    player.sendMessage(PLUGINTAG+"Giving you the kit: "+ChatColor.GOLD+args[0]);
                                    return true;
                                }
                        }
                        player.sendMessage(PLUGINTAG+ChatColor.RED+"One kit per life!");
                        return true;
                } else {
                // The permission node uses the name as typed, for example "/selectkit PvP" checks
                // sensationkits.kit.PvP.
                if (!player.hasPermission("sensationkits.kit."+args[0])){
                    player.sendMessage(PLUGINTAG+ChatColor.RED+"You don't have permission to use this kit!");
                    return true;
                } else {
                    if (!selected.containsKey(player.getName())){
                            if (player.hasPermission("sensationkits.oneperlife")){
                                selected.put(player.getName(), 1);
                                supplyKitToPlayer(args[0], player);
                                player.sendMessage(PLUGINTAG+"Giving you the kit: "+ChatColor.GOLD+args[0]);
                                return true;
                            } else {
                                supplyKitToPlayer(args[0], player);
                                player.sendMessage(PLUGINTAG+"Giving you the kit: "+ChatColor.GOLD+args[0]);
                                return true;
                            }
                    } else {
                        // After this refusal control leaves the branch and reaches return false.
                        player.sendMessage(PLUGINTAG+ChatColor.RED+"One kit per life!");
                    }
                }
            }
            } else {
                    player.sendMessage(PLUGINTAG+ChatColor.RED+"Kit not found!");
            }    
        }
        // False is also returned on paths that did not return earlier, such as a missing kitcreate
        // or kitremove permission, the refusal above and a kit that was not found.
        return false;
    }
    private void createKit(String kitname, Player player){
        // Each of the 36 passes, slot 0 to 35, writes the same armour and main entries from the
        // current inventory and saves the config.
        for (int slot = 0; slot <= 35; slot++){
            PlayerInventory pinv = player.getInventory();
            ItemStack[] contents = pinv.getContents();
            this.getConfig().set("kits."+kitname+".armour", pinv.getArmorContents());
            this.getConfig().set("kits."+kitname+".main", contents);
            saveConfig();
        }
    }
    public boolean permissionsperkit(){
        // getBoolean yields false when the key is missing, so the per-kit model is off by default.
        if(getConfig().getBoolean("permissions-per-kit")){
            return true;
        } else {
            return false;
        }
    }
    public Boolean supplyKitToPlayer(String kit, Player p){
        // A missing kit sends a message yet still returns true; the callers here do not read the
        // result.
        if (!kitExists(kit)){
            p.sendMessage(PLUGINTAG+ChatColor.RED+"Kit doesn't exist!");
            return true;
        }
        // Both branches run the same steps; only the flag decides which copy runs.
        if (permissionsperkit() == true){
        kit = kit.toLowerCase();
        // The inventory is cleared first so that slots left empty in the kit do not keep earlier
        // items.
        p.getInventory().clear();
        Object armour = getConfig().get("kits."+kit+".armour");
        Object main = getConfig().get("kits."+kit+".main");
        // A kit stored in this session is read back as ItemStack[], while after the file is
        // reloaded it comes back as a List, so both forms are tried.
        if(armour instanceof ItemStack[]) {
            p.getInventory().setArmorContents((ItemStack[]) armour);
        }
        if(main instanceof ItemStack[]) {
            p.getInventory().setContents((ItemStack[]) main);
        }
        // After a reload the saved arrays come back as lists
        try {
            // toArray into ItemStack[0] throws if the stored list holds anything other than
            // ItemStacks. The catch logs and messages the player, who keeps whatever was already
            // set, for example the armour when only the main list fails.
            if(armour instanceof List) {
                p.getInventory().setArmorContents(((List<ItemStack>) armour).toArray(new ItemStack[0]));
            }
            if(main instanceof List) {
                p.getInventory().setContents(((List<ItemStack>) main).toArray(new ItemStack[0]));
            }
            } catch (Exception exception) {
                 getLogger().severe("!! Config appears to have been corrupted !!");
                 p.sendMessage("An error ocurred.");
                 } 
            // Records the lowercase name of the kit last supplied, as player metadata held under
            // this plugin.
            FixedMetadataValue lastKit = new FixedMetadataValue(this, kit);
            p.setMetadata("lastKit", lastKit);
            // Sends the changed inventory to the player's client.
            p.updateInventory();
        } else {
        kit = kit.toLowerCase();
        p.getInventory().clear();
        Object armour = getConfig().get("kits."+kit+".armour");
        Object main = getConfig().get("kits."+kit+".main");
        if(armour instanceof ItemStack[]) {
            p.getInventory().setArmorContents((ItemStack[]) armour);
        }
        if(main instanceof ItemStack[]) {
            p.getInventory().setContents((ItemStack[]) main);
        }
        try {
            if(armour instanceof List) {
                p.getInventory().setArmorContents(((List<ItemStack>) armour).toArray(new ItemStack[0]));
            }
            if(main instanceof List) {
                p.getInventory().setContents(((List<ItemStack>) main).toArray(new ItemStack[0]));
            }
            } catch (Exception exception) {
                 getLogger().severe("!! Config appears to have been corrupted !!");
                 p.sendMessage("An error ocurred.");
                 } 
            FixedMetadataValue lastKit = new FixedMetadataValue(this, kit);
            p.setMetadata("lastKit", lastKit);
            p.updateInventory();
        }
    return true;
    }
    @EventHandler(priority = EventPriority.LOW)
    public void onPlayerDeath(PlayerDeathEvent event){
        Player player = event.getEntity();
        // Removing the entry lifts the one-per-life lock, so the player may select a kit again
        // after respawning.
        if (selected.containsKey(player.getName())){
            selected.remove(player.getName());
        }
            // The smoke effect is played at the location where the player died.
            player.getLocation().getWorld().playEffect(player.getLocation(), Effect.SMOKE, 1);
        }
    @EventHandler
    public void onSignCreate(SignChangeEvent event){
            Player player = event.getPlayer();
            // A "[SelectKit]" first line with an empty second line only warns the player; the sign
            // keeps its text.
            if (event.getLine(0).equalsIgnoreCase("[SelectKit]") && event.getLine(1).length() == 0){
                player.sendMessage(PLUGINTAG+ChatColor.RED+"You need to specify the name of the kit on the second line!");
            } else if (event.getLine(0).equalsIgnoreCase("[SelectKit]") && event.getLine(1).length() != 0){
                String kitname = event.getLine(1);
                if (kitExists(kitname) == true){
                // The §1 colour prefix marks the sign as checked. onSignClick matches this exact
                // text, so a sign whose kit did not exist when it was placed stays plain and does
                // nothing.
                event.setLine(0, "§1[SelectKit]");
                player.sendMessage(PLUGINTAG+"Successfully created [SelectKit] sign!");
                } else {
                    player.sendMessage(PLUGINTAG+ChatColor.RED+"The kit you defined on line 2 is non-existant. Please create a kit with /kitcreate <kitname> and place this sign again!");
                }
            }
    }
    @EventHandler
    public void onSignClick(PlayerInteractEvent e){
        Player player = e.getPlayer();
        // Because && binds tighter than ||, each clause pairs the right-click check with one of
        // the three sign materials.
        if (e.getAction() == Action.RIGHT_CLICK_BLOCK && e.getClickedBlock().getType() == Material.SIGN ||e.getAction() == Action.RIGHT_CLICK_BLOCK && e.getClickedBlock().getType() == Material.SIGN_POST || e.getAction() == Action.RIGHT_CLICK_BLOCK && e.getClickedBlock().getType() == Material.WALL_SIGN){
            Sign sign = (Sign)e.getClickedBlock().getState();
            if (sign.getLine(0).equalsIgnoreCase("§1[SelectKit]") && sign.getLine(1).length() != 0){
                // Existence is checked again at click time, since the kit may have been removed
                // after the sign was made.
                if (kitExists(sign.getLine(1).toLowerCase()) == true){
                // The click is run as a typed /selectkit with the second line as written, so the
                // permission, one-per-life and existence checks in onCommand all still apply.
                player.chat("/selectkit "+sign.getLine(1));
                } else{
                    player.sendMessage(PLUGINTAG+ChatColor.RED+"Kit doesn't exist.");
                }
            }
        }
    }
}
