// Stand-in for Bukkit's API: a player on the stand-in server, with the permissions given at the console,
// an inventory, potion effects and metadata. What the player is sent is printed as "[name] text".
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Player implements Entity, CommandSender {
    private final String name;
    private final Location location;
    private final Set<String> permissions = new HashSet<>();
    private final PlayerInventory inventory = new PlayerInventory();
    private final List<PotionEffect> effects = new ArrayList<>();
    private final Map<String, FixedMetadataValue> metadata = new HashMap<>();

    public Player(String name, World world) {
        this.name = name;
        this.location = new Location(world);
    }

    public String getName() {
        return name;
    }

    public void addPermission(String permission) {
        permissions.add(permission.toLowerCase());
    }

    /** Ignores case, as Bukkit's does. */
    @Override
    public boolean hasPermission(String permission) {
        return permissions.contains(permission.toLowerCase());
    }

    @Override
    public void sendMessage(String message) {
        System.out.println("[" + name + "] " + message);
    }

    /** Text that starts with / runs that command as this player. */
    public void chat(String message) {
        if (message.startsWith("/")) {
            Bukkit.getServer().dispatchCommand(this, message.substring(1));
        } else {
            System.out.println("<" + name + "> " + message);
        }
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    /**
     * Always slot 0, where Bukkit's gives the selected hotbar slot.
     */
    public ItemStack getItemInHand() {
        ItemStack item = inventory.getContents()[0];
        return item == null ? new ItemStack(Material.AIR, 0) : item;
    }

    public void updateInventory() {
        // The stand-in has no game client to send the inventory to.
    }

    public Location getLocation() {
        return location;
    }

    public Collection<PotionEffect> getActivePotionEffects() {
        return new ArrayList<>(effects);
    }

    public void addPotionEffect(PotionEffect effect) {
        removePotionEffect(effect.getType());
        effects.add(effect);
    }

    public void removePotionEffect(PotionEffectType type) {
        effects.removeIf(effect -> effect.getType() == type);
    }

    /**
     * One value per key, where Bukkit keeps one per owning plug-in.
     */
    public void setMetadata(String key, FixedMetadataValue value) {
        metadata.put(key, value);
    }

    /** What the console's inv line prints: the filled slots by number, the effects and the metadata. */
    @Override
    public String toString() {
        return "inventory " + slots(inventory.getContents()) + " armour " + slots(inventory.getArmorContents())
                + " effects " + effects + " metadata " + metadata;
    }

    private static String slots(ItemStack[] items) {
        StringJoiner filled = new StringJoiner(", ", "[", "]");
        for (int slot = 0; slot < items.length; slot++) {
            if (items[slot] != null) {
                filled.add(slot + ": " + items[slot]);
            }
        }
        return filled.toString();
    }
}
