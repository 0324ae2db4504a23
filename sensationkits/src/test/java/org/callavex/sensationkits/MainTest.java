package org.callavex.sensationkits;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

/** Each test starts the stand-in server in a temporary folder, with the plug-in loaded from its plugin.yml. */
class MainTest {
    /**
     * Locations of the plug-in, the stubs and SnakeYAML; with no jar argument, Server finds
     * plugin.yml and the main class on this classpath.
     */
    private static final String CLASSPATH = Stream.of(Main.class, Server.class, Yaml.class)
            .map(type -> type.getProtectionDomain().getCodeSource().getLocation().getPath())
            .collect(Collectors.joining(File.pathSeparator));
    /**
     * Items must be held before /kitcreate runs: 5 quartz lands in inventory slot 0 and the sign
     * in armour slot 0.
     */
    private static final String[] KIT = {"perm alice sensationkits.kitcreate", "give alice QUARTZ 5",
            "wear alice SIGN", "chat alice /kitcreate PvP"};
    /**
     * The start of Player.toString for the kit's items; tests append effects and metadata to match
     * a whole line.
     */
    private static final String GIVEN = "inventory [0: QUARTZ x5] armour [0: SIGN x1]";

    /**
     * Fresh per test and used as the server's working directory, so no test sees another's plugins
     * folder.
     */
    @TempDir
    File folder;

    /** Types the console lines into a server started in the folder and returns all that it printed. */
    private String run(String... lines) throws Exception {
        // Merging stderr keeps stack traces and java.util.logging output, which goes to stderr, in
        // the returned text.
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", CLASSPATH,
                Server.class.getName()).directory(folder).redirectErrorStream(true).start();
        // Closing the writer ends the server's input, so its loop stops and it exits; otherwise
        // the read below would never end.
        try (Writer console = new OutputStreamWriter(server.getOutputStream())) {
            console.write(String.join("\n", lines));
        }
        // Reads until the exiting process closes its output.
        return new String(server.getInputStream().readAllBytes());
    }

    private String withKit(String... lines) throws Exception {
        return run(Stream.concat(Stream.of(KIT), Stream.of(lines)).toArray(String[]::new));
    }

    private Path config() {
        return folder.toPath().resolve("plugins/SensationKits/config.yml");
    }

    @Test
    void firstStartSetsUpTheConfigAndLaterStartsKeepIt() throws Exception {
        // The exact text also pins the stub's YAML dump: block style, with {} for an empty
        // section.
        run();
        assertEquals("permissions-per-kit: false\nkits: {}\n", Files.readString(config()));
        assertTrue(new File(folder, "plugins/SensationKitsRESET.FILE").exists());
        // The edit drops the kits key; a second start must leave the file exactly as written.
        Files.writeString(config(), "permissions-per-kit: true\n");
        run();
        assertEquals("permissions-per-kit: true\n", Files.readString(config()));
    }

    @Test
    void kitCreateSavesArmourAndInventoryUnderTheLowercaseName() throws Exception {
        withKit();
        String config = Files.readString(config());
        // The name is lowercased, and empty inventory slots are written as null entries after the
        // filled one.
        assertTrue(config.contains("pvp:\n    armour:\n    - !item 'SIGN x1'\n"), config);
        assertTrue(config.contains("main:\n    - !item 'QUARTZ x5'\n    - null\n"), config);
    }

    @Test
    void kitRemoveRemovesTheKitInAnyCase() throws Exception {
        String out = withKit("perm alice sensationkits.kitremove", "perm alice sensationkits.list",
                "chat alice /kitremove PvP", "chat alice /listkits");
        assertTrue(out.contains("Removed kit: §6PvP"));
        assertTrue(out.contains("[alice] There are currently no available kits."));
    }

    @Test
    void listKitsListsTheKits() throws Exception {
        assertTrue(withKit("perm alice sensationkits.list", "chat alice /listkits").contains("Kit List\n[alice] \n§aYou can use: pvp"));
    }

    @Test
    void selectKitClearsTheInventoryAndPutsTheKitIn() throws Exception {
        // WALL_SIGN goes to slot 1; the exact slot list shows that /selectkit cleared it, and
        // lastKit holds the lowercase name.
        String out = withKit("give alice WALL_SIGN", "chat alice /selectkit PVP", "inv alice");
        assertTrue(out.contains("Giving you the kit: §6PVP"));
        assertTrue(out.contains(GIVEN + " effects [] metadata {lastKit=pvp}"), out);
    }

    @Test
    void aKitReadBackAfterARestartIsGivenThroughTheListPath() throws Exception {
        withKit();
        // The kit now comes from config.yml as read on start, so the plug-in gets its slots back
        // as a List of ItemStack.
        assertTrue(run("chat alice /selectkit pvp", "inv alice").contains(GIVEN));
    }

    @Test
    void permissionsPerKitReadFromTheFileGuardEachKit() throws Exception {
        withKit();
        // Turns the flag on between starts: alice, with only the list node, is refused and keeps
        // an empty inventory; bob, with the kit's node and oneperlife, gets the kit once and is
        // refused the second time.
        Files.writeString(config(), Files.readString(config()).replace("permissions-per-kit: false", "permissions-per-kit: true"));
        String out = run("perm alice sensationkits.list", "chat alice /listkits", "chat alice /selectkit pvp", "inv alice",
                "perm bob sensationkits.kit.pvp", "perm bob sensationkits.oneperlife", "chat bob /selectkit pvp",
                "chat bob /selectkit pvp", "inv bob");
        assertTrue(out.contains("You can't use: pvp"));
        assertTrue(out.contains("You do not have permission to access this kit!"));
        assertTrue(out.contains("[inv alice] inventory [] armour []"));
        assertTrue(out.contains("[inv bob] " + GIVEN));
        assertTrue(out.contains("[bob] §f[§dSensationKits§f] §cYou already have a kit!"));
    }

    @Test
    void aCorruptedKitListIsLoggedAndTold() throws Exception {
        withKit();
        // A plain string where an !item belongs puts a String in the loaded list, which the
        // plug-in logs and reports to the player.
        Files.writeString(config(), Files.readString(config()).replace("- !item 'QUARTZ x5'", "- QUARTZ"));
        String out = run("chat alice /selectkit pvp");
        assertTrue(out.contains("[SensationKits] SEVERE: !! Config appears to have been corrupted !!"));
        assertTrue(out.contains("[alice] An error ocurred."));
    }

    @Test
    void signsAreCheckedWhenPlacedAndGiveTheirKitWhenClicked() throws Exception {
        // The first click hits the last sign placed, the nokit one, so lastKit stays unset; the
        // lowercase [selectkit] sign is still accepted and its click gives the kit.
        String out = withKit("sign alice [SelectKit]", "sign alice [SelectKit] nokit", "click alice", "inv alice",
                "sign alice [selectkit] pvp", "click alice", "inv alice");
        assertTrue(out.contains("You need to specify the name of the kit on the second line!"));
        assertTrue(out.contains("The kit you defined on line 2 is non-existant."));
        assertTrue(out.contains("Successfully created [SelectKit] sign!"));
        assertTrue(out.contains("[inv alice] inventory [0: QUARTZ x5] armour [0: SIGN x1] effects [] metadata {}"), out);
        assertTrue(out.contains("metadata {lastKit=pvp}"), out);
    }

    @Test
    void deathUnlocksOnePerLifeRemovesEffectsAndDropsNothing() throws Exception {
        // An empty-handed hit does nothing and a quartz one slows alice; death unlocks /selectkit,
        // and after quit the new alice Player is still refused, so the one-per-life lock outlives
        // the Player object.
        String out = withKit("perm alice sensationkits.oneperlife", "chat alice /selectkit pvp", "chat alice /selectkit pvp",
                "hit bob alice", "give bob QUARTZ", "hit bob alice", "inv alice", "kill alice", "inv alice",
                "chat alice /selectkit pvp", "inv alice", "quit alice", "perm alice sensationkits.oneperlife",
                "chat alice /selectkit pvp");
        assertTrue(out.contains("You already have a kit!"));
        assertTrue(out.contains("[inv alice] " + GIVEN + " effects [SLOW for 60 ticks, amplifier 1]"), out);
        assertTrue(out.contains("[world] effect SMOKE (data 1)\n[server] alice died and dropped []\n"
                + "[inv alice] inventory [] armour [] effects []"), out);
        assertTrue(out.endsWith("[inv alice] " + GIVEN + " effects [] metadata {lastKit=pvp}\n[server] alice left; naming "
                + "them again joins a new player\n[alice] §f[§dSensationKits§f] §cYou already have a kit!\n[server] Stopped\n"), out);
    }

    @Test
    void hittingWithQuartzSlowsTheOtherPlayer() throws Exception {
        // Only quartz in slot 0, the stub's hand, slows the target.
        String out = run("give alice QUARTZ", "hit alice bob", "inv bob", "give carol SIGN", "hit carol dave", "inv dave");
        assertTrue(out.contains("[inv bob] inventory [] armour [] effects [SLOW for 60 ticks, amplifier 1]"));
        assertTrue(out.contains("[inv dave] inventory [] armour [] effects []"));
    }

    @Test
    void mistakesAreTold() throws Exception {
        // Wrong argument counts make Server print the plugin.yml usage; bob holds no permissions,
        // and the console is refused as a non-player.
        String out = withKit("chat alice /kitcreate a b", "chat alice /selectkit", "perm alice sensationkits.list",
                "chat alice /listkits a b", "chat bob /listkits", "chat bob /kitremove pvp", "chat bob /selectkit nokit",
                "console kitcreate x", "console selectkit pvp");
        assertTrue(out.contains("Incorrect usage. Correct format: /kitcreate <kitname>"));
        assertTrue(out.contains("Incorrect usage. Correct format: /selectkit <kitname>"));
        assertTrue(out.contains("Incorrect usage. Correct format: /listkits"));
        assertTrue(out.contains("[bob] §f[§dSensationKits§f] §cYou're missing the permission to use /listkits\n[bob] /listkits"));
        assertTrue(out.contains("[bob] /kitremove <kitname>"));
        assertTrue(out.contains("[bob] §f[§dSensationKits§f] §cKit not found!"));
        assertTrue(out.contains("[console] [SensationKits] You must be an instance of a player!\n[console] [SensationKits]"));
        // Server prints any exception from a console line as a stack trace, so this shows that
        // none was thrown.
        assertFalse(out.contains("Exception"), out);
    }
}
