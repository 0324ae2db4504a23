/*
 * Runs a Bukkit plugin that saves player inventories as named kits in the plugin config and hands
 * them back out. Commands create, remove, list and select kits. Selection goes through kitExists,
 * then permissionsperkit, then supplyKitToPlayer. Right-clicking a validated sign replays
 * /selectkit through the player's chat, so the same checks apply. The in-memory hasKit list is
 * shared between selection and the death handler, which together give holders of
 * sensationkits.oneperlife one kit per life. Death also clears drops and potion effects, and
 * hitting another player while holding quartz slows them.
 */
package org.callavex.sensationkits;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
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
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Main extends JavaPlugin implements Listener {
    
    /**
     * Chat prefix put in front of most player messages, built from ChatColor codes so it renders
     * as a white bracketed, light purple name.
     */
    public String PLUGINTAG = ChatColor.WHITE + "[" + ChatColor.LIGHT_PURPLE + "SensationKits" + ChatColor.WHITE + "] ";
    HashMap<String, Integer> selected = new HashMap<String, Integer>();
    List<Player> cantUse = new ArrayList<Player>();
    /**
     * Holds the names of players who took a kit this life while having sensationkits.oneperlife, so
     * the lock outlasts a reconnect. It is emptied per player on death and kept only in memory.
     */
    List<String> hasKit = new ArrayList<String>();
       
    /**
     * Registers this object as its own event listener, then writes the config to disk before
     * setupConfig seeds it. An IOException from creating the marker file is only printed, so the
     * plugin keeps running with whatever config it has.
     */
    public void onEnable() {
        Bukkit.getServer().getPluginManager().registerEvents(this, this);
        this.saveConfig();
        try {
			this.setupConfig(this.getConfig());
		} catch (IOException e) {
			e.printStackTrace();
		}
        
    }
    
    /**
     * Lowercases the name before looking it up, so lookups ignore case as long as kits are stored
     * under lowercase keys, as kitcreate stores them; for example "PvP" checks the path kits.pvp.
     */
    public Boolean kitExists(String kit) {
		kit = kit.toLowerCase();
		if(this.getConfig().contains("kits."+kit)) {
			return true;
		}else {
			return false;
		}
	}
    
	/**
	 * Seeds the config only when the marker file is absent: it creates the marker, sets
	 * permissions-per-kit to false, adds an empty kits section and saves. Once the marker exists,
	 * later starts leave the config as it is.
	 */
	private void setupConfig(FileConfiguration config) throws IOException {
		if(!new File(this.getDataFolder() + "RESET.FILE").exists()) {
            File file = new File(this.getDataFolder() + "RESET.FILE");
            file.createNewFile();
            config.createSection("permissions-per-kit");
    		config.set("permissions-per-kit", false);
    		config.createSection("kits");		
    		this.saveConfig();
        }
	}
            
	public void onDisable() {
	}

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
 
    	// Each command block returns true once handled. When the sender lacks the block's
    	// permission, kitcreate and kitremove fall through to the final return false, while
    	// listkits sends its own refusal.
    	if(cmd.getName().equalsIgnoreCase("kitcreate")) {
			if(!(sender instanceof Player)) {
				sender.sendMessage("[SensationKits] You must be an instance of a player!");
				return true;
			}
			Player player = (Player) sender;
			if(player.hasPermission("sensationkits.kitcreate")) {
			    
			    // Accepts exactly one argument, the kit name.
			    if(args.length >= 1 && args.length <= 1) {
				    player.sendMessage(PLUGINTAG + "Creating kit: " + ChatColor.GOLD + args[0]);
				    // The name is lowercased here, matching the lowercase lookup in kitExists.
				    createKit(args[0].toLowerCase(), player);
				    
			    }else{
			    	player.sendMessage(PLUGINTAG+ChatColor.RED+"Incorrect usage. Correct format: /kitcreate <kitname>");
			    }
			    return true;
			}
		}
    	
    	if(cmd.getName().equalsIgnoreCase("kitremove")) {
			if(!(sender instanceof Player)) {
				sender.sendMessage("[SensationKits] You must be an instance of a player!");
				return true;
			}
			Player player = (Player) sender;
			if(player.hasPermission("sensationkits.kitremove")) {
			    
			    if(args.length >= 1 && args.length <= 1) {
				    player.sendMessage(PLUGINTAG + "Removed kit: " + ChatColor.GOLD + args[0]);
				    // Setting the path to null deletes the kit's whole section; the confirmation
				    // is sent whether or not that kit existed.
				    this.getConfig().set("kits."+args[0].toLowerCase(), null);
				    this.saveConfig();
				    
			    }else{
			    	player.sendMessage(PLUGINTAG+ChatColor.RED+"Incorrect usage. Correct format: /kitremove <kitname>");
			    }
			    return true;
			}
    	}
    	
    	if(cmd.getName().equalsIgnoreCase("listkits")) {
    		if(!(sender instanceof Player)) {
				sender.sendMessage("[SensationKits] You must be an instance of a player!");
				return true;
			}
			Player player = (Player) sender;
    		if(player.hasPermission("sensationkits.list")) {
				StringBuilder sb = new StringBuilder();
				
				// Zero or one argument is accepted, and any argument given is not used.
				if (args.length <= 1) {
                    ConfigurationSection kits = this.getConfig().getConfigurationSection("kits");
                    for (String kit : kits.getKeys(false)) {
                    	if(this.getConfig().contains("kits."+kit)) {
                	        // if player has the permission for this kit
                    		if(sender.hasPermission("sensationkits.kit."+kit)) {
                    			sb.append("\n"+ChatColor.GREEN+"You can use: "+kit);
                    			
                    		// if used sensationkits:kit model and cant use kit
                    		}else if(permissionsperkit()){
                    			sb.append("\n"+ChatColor.GREEN+"You can't use: "+kit);
                    			
                    		// if not using sensationkits:kit model
                    		}else{
                    			sb.append("\n"+ChatColor.GREEN+"You can use: "+kit);
                    		}
                    	}
            		}
                    
                    String list = sb.toString();
                    // An empty builder means the kits section had no keys.
                    if(list.isEmpty()) {
                    	sender.sendMessage("There are currently no available kits.");
                    }else {
                    	sender.sendMessage(PLUGINTAG + "Kit List");
                		sender.sendMessage(list);  
                    }
                    
                    return true;
            		
            	// If command is incorrectly used
			    }else{
                	player.sendMessage(PLUGINTAG+ChatColor.RED+"Incorrect usage. Correct format: /listkits");
			    	return true;
			    }
        	}else{
        		player.sendMessage(PLUGINTAG+ChatColor.RED+"You're missing the permission to use /listkits");
        	}
    	}
    	
    	if(cmd.getName().equalsIgnoreCase("selectkit")) {
    		if(!(sender instanceof Player)) {
				sender.sendMessage("[SensationKits] You must be an instance of a player!");
				return true;
			}
			// The kit is looked up through kitExists, which lowercases it, while the kit
			// permission node below is built from the argument as typed.
			Player player = (Player) sender;
			
			// Too few or too many arguments
			if(args.length < 1 || args.length > 1) {
				player.sendMessage(PLUGINTAG+ChatColor.RED+"Incorrect usage. Correct format: /selectkit <kitname>");
				return true;
			}
			
			// If kit exists
			if(kitExists(args[0])) {
				
				// If they use sensationkits.kit method
				if(permissionsperkit()) {
					
					// If player has access to kit
					if(player.hasPermission("sensationkits.kit." + args[0])) {
						
						// If player has oneperlife
						if(player.hasPermission("sensationkits.oneperlife")) {
							
							// If player hasn't had a kit
							if(!hasKit.contains(player.getName())) {
							    // Reached only when per-kit permissions are on, the player holds
							    // this kit's node and has not taken a kit since their last death.
							    supplyKitToPlayer(args[0], player);
							    player.sendMessage(PLUGINTAG+"Giving you the kit: " + ChatColor.GOLD + args[0]);
							    // Recorded after the kit is given; the name stays in the list
							    // until onPlayerDeath removes it.
							    hasKit.add(player.getName());
								
							// If player has already had a kit
							}else{
                            	player.sendMessage(PLUGINTAG+ChatColor.RED+"You already have a kit!");
							}
							return true;
							
						// If player doesn't have oneperlife
						}else{
							// Without oneperlife the kit can be taken again and again, each time
							// replacing the whole inventory.
							supplyKitToPlayer(args[0], player);
							player.sendMessage(PLUGINTAG+"Giving you the kit: " + ChatColor.GOLD + args[0]);
							return true;
						}
						
					// If player has no access to kit
					}else{
						// missing the permission
						player.sendMessage(PLUGINTAG+ChatColor.RED+"You do not have permission to access this kit!");
					}
					
				// If they don't use sensationkits.kit method
				}else{
					
					// If player has oneperlife
    				if(player.hasPermission("sensationkits.oneperlife")) {
    					
    					// If player hasn't had a kit
						if(!hasKit.contains(player.getName())) {
							// With per-kit permissions off, any existing kit can be selected,
							// still subject to the one-per-life lock.
							supplyKitToPlayer(args[0], player);
						    player.sendMessage(PLUGINTAG+"Giving you the kit: " + ChatColor.GOLD + args[0]);
						    hasKit.add(player.getName());
						
						// If player has already had a kit
						}else{
							player.sendMessage(PLUGINTAG+ChatColor.RED+"You already have a kit!");
						}
						return true;
    					
    				// If player doesn't have oneperlife permission
    				}else{
						supplyKitToPlayer(args[0], player);
						player.sendMessage(PLUGINTAG+"Giving you the kit: " + ChatColor.GOLD + args[0]);
						return true;
					}
				}
				
			// If kit doesn't exist
			}else{
				player.sendMessage(PLUGINTAG+ChatColor.RED+"Kit not found!");
			}
		}
    	// Returning false tells Bukkit the command was not handled, so it shows the command's
    	// usage text.
    	return false;
    }
    
	/**
	 * Stores the player's armour slots and main inventory contents as item arrays under
	 * kits.<kitname>.armour and kits.<kitname>.main, then saves the config. Any kit of the same
	 * name is overwritten.
	 */
	private void createKit(String kitname, Player player) {
    	
    	int x;
    	
    	for(x=0; x <= 35; x++) {
    		PlayerInventory in = player.getInventory();
    		ItemStack[] main = in.getContents();
    		this.getConfig().set("kits."+kitname+".armour", in.getArmorContents());
    		this.getConfig().set("kits."+kitname+".main", main);
    		this.saveConfig();
    	}
    }
    
    /**
     * getBoolean yields false when the key is missing, so per-kit permissions stay off unless
     * enabled in the config.
     */
    public boolean permissionsperkit() {
		if(this.getConfig().getBoolean("permissions-per-kit")) {
			return true;
		}else{
			return false;
		}
	}
    
    /**
     * Replaces the player's whole inventory with the stored kit and tags the player with lastKit
     * metadata holding the lowercase kit name. It returns true in every case; a missing kit only
     * produces a message.
     */
    public Boolean supplyKitToPlayer(String kit, Player p) {
		if(kitExists(kit)) {
				if(permissionsperkit()) {
					kit = kit.toLowerCase();
					// Clearing first means slots the kit leaves empty end up empty rather than
					// keeping old items.
					p.getInventory().clear();
					
					Object armour=this.getConfig().get("kits."+kit+".armour");
					Object main=this.getConfig().get("kits."+kit+".main");
					
					// The stored value is still an ItemStack array when the kit was saved during
					// this server session, because the in-memory config holds what createKit set.
					if (armour instanceof ItemStack[]) {
						p.getInventory().setArmorContents((ItemStack[])armour);
						p.updateInventory();
					}
					
					if (main instanceof ItemStack[]) {
						p.getInventory().setContents((ItemStack[])main);
						p.updateInventory();
					}
					
					try {
						// After the config is loaded from YAML, the same data comes back as a
						// List. toArray copies it into an ItemStack array. An element that is not
						// an ItemStack throws ArrayStoreException, which is caught and logged as
						// corruption.
						if (armour instanceof List<?>) {
							p.getInventory().setArmorContents(((List<?>) armour).toArray(new ItemStack[0]));
							p.updateInventory();
						}
						if (main instanceof List<?>) {
							p.getInventory().setContents(((List<?>) main).toArray(new ItemStack[0]));
							p.updateInventory();
						}
					}catch(Exception e) {
						this.getLogger().severe("!! Config appears to have been corrupted !!");
						p.sendMessage("An error ocurred.");
					}
					
					// FixedMetadataValue binds the kit name to this plugin, so it can be read back
					// with getMetadata("lastKit").
					FixedMetadataValue lastKit=new FixedMetadataValue(this,kit);
					p.setMetadata("lastKit", lastKit);
					
			    	p.updateInventory();
					return true;
				}else{
					kit = kit.toLowerCase();
					p.getInventory().clear();
					Object armour=this.getConfig().get("kits."+kit+".armour");
					Object main=this.getConfig().get("kits."+kit+".main");
					
					if (armour instanceof ItemStack[]) {
						p.getInventory().setArmorContents((ItemStack[])armour);
				    	p.updateInventory();
					}
					
					if (main instanceof ItemStack[]) {
						p.getInventory().setContents((ItemStack[])main);
						p.updateInventory();
					}

					try {
						if (armour instanceof List<?>) {
							p.getInventory().setArmorContents(((List<?>) armour).toArray(new ItemStack[0]));
							p.updateInventory();
						}
						if (main instanceof List<?>) {
							p.getInventory().setContents(((List<?>) main).toArray(new ItemStack[0]));
							p.updateInventory();
						}
						p.updateInventory();
					}catch(Exception e) {
						this.getLogger().severe("!! Config appears to have been corrupted !!");
						p.sendMessage("An error ocurred.");
					}
					
					FixedMetadataValue lastKit=new FixedMetadataValue(this,kit);
					p.setMetadata("lastKit", lastKit);
					
					p.updateInventory();
					return true;
				}
		}else{
			p.sendMessage(PLUGINTAG+ChatColor.RED+"Kit doesn't exist!");
			return true;
		}
	}
	
	/**
	 * LOW priority runs this before handlers at NORMAL and above, which then see the drop list
	 * already cleared.
	 */
	@EventHandler(priority = EventPriority.LOW)
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        if(event.getEntity() instanceof Player){
        	// Removing the name lifts the one-per-life lock, so the player can select a kit again
        	// after respawning.
        	if(hasKit.contains(player.getName())) {
        		hasKit.remove(player.getName());
        	}
        	
        	player.getLocation().getWorld().playEffect(player.getLocation(), Effect.SMOKE, 1);
        	
        	// Strips every active potion effect, including the slowness from quartz hits.
        	for (PotionEffect effect : player.getActivePotionEffects()) {
                player.removePotionEffect(effect.getType());
            }
        	
        	// None of the dead player's items, kit or otherwise, are dropped in the world.
        	event.getDrops().clear();
        }
    }
	
	@EventHandler
	public void onSignCreate(SignChangeEvent event) {
		Player player = event.getPlayer();
		// The first line must read [SelectKit] in any letter case. An empty second line only gets
		// an error, and the sign text is left unchanged.
		if(event.getLine(0).equalsIgnoreCase("[SelectKit]") && event.getLine(1).length() == 0) {
			player.sendMessage(PLUGINTAG+ChatColor.RED+"You need to specify the name of the kit on the second line!");
		}else if(event.getLine(0).equalsIgnoreCase("[SelectKit]") && event.getLine(1).length() != 0) {
			String kitname = event.getLine(1);
			if(kitExists(kitname)) {
				// Rewriting the header with the §1 colour code marks the sign as validated.
				// onSignClick matches only that coloured header, so a sign that named a missing
				// kit at creation never responds.
				event.setLine(0, "§1[SelectKit]");
				player.sendMessage(PLUGINTAG+"Successfully created [SelectKit] sign!");
			}else{
				player.sendMessage(PLUGINTAG+ChatColor.RED+"The kit you defined on line 2 is non-existant. "
						+ "Please create a kit with /kitcreate <kitname> and place this sign again!");
			}
		}
	}
	
	@EventHandler
	public void onSignClick(PlayerInteractEvent e){
	   Player player = e.getPlayer();
	   if(e.getAction() == Action.RIGHT_CLICK_BLOCK){
	      if(e.getClickedBlock().getType() == Material.SIGN || e.getClickedBlock().getType() == Material.SIGN_POST || e.getClickedBlock().getType() == Material.WALL_SIGN){
	         Sign sign = (Sign) e.getClickedBlock().getState();
	         if(sign.getLine(0).equalsIgnoreCase("§1[SelectKit]") && sign.getLine(1).length() != 0) {
	        	 String kitname = sign.getLine(1);
				 if(kitExists(kitname.toLowerCase())) {
					 // Sending the command through chat runs it through onCommand as if typed, so
					 // the same permission and one-per-life checks apply. The name is passed
					 // exactly as written on the sign.
					 player.chat("/selectkit "+sign.getLine(1));
				 }else{
					 player.sendMessage(PLUGINTAG+ChatColor.RED+"Kit doesn't exist.");
				 }
	         }
	      }
	   }
	}
	
	@EventHandler
	public void playerHitPlayerEvent(EntityDamageByEntityEvent event){
	    // Only player-on-player hits count; a damager that is not a Player entity is ignored.
	    if((event.getEntity() instanceof Player) && event.getDamager() instanceof Player){
	            Player attacker = (Player) event.getDamager();
	            if(attacker.getItemInHand().getType() == Material.QUARTZ){
                        Player defender = (Player) event.getEntity();
	                // 60 ticks is three seconds at the standard 20 ticks per second, and amplifier
	                // 1 is Slowness II.
	                defender.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, 60, 1));
	            }
	    }
	}
	
	
	
}
