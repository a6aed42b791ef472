/*
 * Keeps at most one MobCreation editing session per player UUID and wires up the creator. The
 * constructor stores itself as the static instance, builds the creator menus and registers the
 * chat, move-part and, on newer server versions, F-button listeners. It also starts a repeating
 * task that visits each session of an online player. That task shows moving info while a session
 * is in the moving state, and otherwise sends an action-bar message on newer versions.
 * startNewEditor stops any earlier session before replacing it, and openEditor resumes a session
 * or falls back to the main menu.
 */
package net.jalrobex.mobs.impl.customMobs.creator;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.customMobs.CustomEntityHandler;
import net.jalrobex.mobs.impl.customMobs.creator.controller.MovePartController;
import net.jalrobex.mobs.impl.customMobs.creator.gui.CreatorEditItem;
import net.jalrobex.mobs.impl.customMobs.creator.gui.CreatorEditMob;
import net.jalrobex.mobs.impl.customMobs.creator.gui.CreatorEditMobSettings;
import net.jalrobex.mobs.impl.customMobs.creator.gui.CreatorEditPart;
import net.jalrobex.mobs.impl.customMobs.creator.gui.CreatorMainMenu;
import net.jalrobex.mobs.impl.customMobs.creator.gui.CreatorMenu;
import net.jalrobex.mobs.impl.customMobs.creator.gui.CreatorPartsMenu;
import net.jalrobex.mobs.impl.customMobs.creator.gui.HeadsListView;
import net.jalrobex.mobs.impl.customMobs.creator.gui.HeadsMainMenu;
import net.jalrobex.mobs.impl.customMobs.creator.listeners.ChatListener;
import net.jalrobex.mobs.impl.customMobs.creator.listeners.FButtonClick;
import net.jalrobex.mobs.impl.utils.nbt.utils.MinecraftVersion;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class MobCreatorHandler {
    /**
     * Keyed by player UUID; startNewEditor and stopEditing keep it to one session per player,
     * while stopAllEditors stops sessions without removing them.
     */
    private HashMap<UUID, MobCreation> editors = new HashMap<>();
    private static MobCreatorHandler handler = null;
    private CreatorMainMenu creatorMainMenu;
    private CreatorEditMob creatorEditMob;
    private CreatorPartsMenu creatorPartsMenu;
    private CreatorEditPart creatorEditPart;
    private CreatorEditItem creatorEditItem;
    private HeadsListView headsListView;
    private HeadsMainMenu headsMainMenu;
    private CreatorEditMobSettings creatorEditMobSettings;

    public MobCreatorHandler() {
        // Set before anything else, so getHandler() returns this instance from here on; building a
        // second handler replaces it.
        handler = this;
        JavaPlugin plugin = CustomEntityHandler.getCustomEntityHandler().getPluginInstance();
        creatorMainMenu = new CreatorMainMenu(plugin);
        creatorEditMob = new CreatorEditMob(plugin);
        creatorPartsMenu = new CreatorPartsMenu(plugin);
        creatorEditPart = new CreatorEditPart(plugin);
        // Read here and checked after the timer starts: a null result makes the constructor give
        // AdvancedEffect a three-element array of nulls.
        String[] flags = MobCreation.getControlFlags();
        creatorEditItem = new CreatorEditItem(plugin);
        headsMainMenu = new HeadsMainMenu(plugin);
        headsListView = new HeadsListView(plugin);
        creatorEditMobSettings = new CreatorEditMobSettings(plugin);
        if (MinecraftVersion.isNew()) {
            Bukkit.getPluginManager().registerEvents(new FButtonClick(), plugin);
        }
        Bukkit.getPluginManager().registerEvents(new ChatListener(), plugin);
        Bukkit.getPluginManager().registerEvents(new MovePartController(), plugin);
        new BukkitRunnable() {
            private static final String actionBarMessage = decryptString(108,
                    toXorChars(""));

            @Override
            public void run() {
                // Players that are unknown or offline are skipped, but their sessions stay in the
                // map.
                for (Map.Entry<UUID, MobCreation> e : editors.entrySet()) {
                    Player p = Bukkit.getPlayer(e.getKey());
                    if (p == null) continue;
                    if (!p.isOnline()) continue;
                    MobCreation creation = e.getValue();
                    // The moving state takes priority: any exception from the info display is
                    // swallowed, and that player gets no action-bar message on this run.
                    if (creation.getState().isEditingMoving()) {
                        try {
                            creation.showMovingInfo();
                        } catch (Exception ignored) {
                            // a failing info display must not stop the task
                        }
                        continue;
                    }
                    // On older versions, sessions that are not moving get nothing from this task.
                    if (!MinecraftVersion.isNew()) continue;

                    p.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(CreatorMenu.color(actionBarMessage)));
                }
            }

            private static char[] toXorChars(String s) {
                char[] chars = s.toCharArray();
                if (chars.length < 2) {
                    chars[0] ^= 0x72;
                }
                return chars;
            }

            // Decodes the XOR-encoded characters in place using the seed and a per-position mask.
            private static String decryptString(int seed, char[] chars) {
                int length = chars.length;
                char[] working = chars;
                int key = seed;
                int index = 0;
                while (true) {
                    int len = length;
                    char[] unusedChars = working;
                    int unusedKey = key;
                    length = len;
                    if (len <= index) {
                        return new String(working).intern();
                    }
                    char[] target = working;
                    int currentKey = key;
                    int position = index;
                    char c = target[position];
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 113;
                            break;
                        case 1:
                            mask = 63;
                            break;
                        case 2:
                            mask = 112;
                            break;
                        case 3:
                            mask = 95;
                            break;
                        case 4:
                            mask = 11;
                            break;
                        case 5:
                            mask = 81;
                            break;
                        default:
                            mask = 114;
                            break;
                    }
                    // Same scheme with other masks; with seed 108, position 0 uses mask 113, so
                    // the char is XORed with 108 ^ 113 = 29.
                    target[position] = (char) (c ^ (currentKey ^ mask));
                    index++;
                }
            }
        }.runTaskTimer(plugin, 20, 20);
        if (flags == null) {
            AdvancedEffect.setControlFlags(new String[3]);
        }
    }

    public MobCreation getEditor(UUID uuid) {
        return editors.get(uuid);
    }

    public boolean isEditing(UUID uuid) {
        return editors.containsKey(uuid);
    }

    public void stopAllEditors() {
        // Every session is stopped, but the map keeps its entries, so isEditing stays true for
        // those players.
        editors.values().forEach(MobCreation::stop);
    }

    public static MobCreatorHandler getHandler() {
        // Returns null until a MobCreatorHandler has been constructed.
        if (handler == null) return null;
        return handler;
    }

    public void stopEditing(UUID uuid) {
        // The entry is removed before stop() runs, so the session leaves the map even if stop()
        // throws.
        MobCreation creation = editors.remove(uuid);
        if (creation == null) return;
        creation.stop();
    }

    public static String color(String message) {
        return CreatorMenu.color(message);
    }

    public void startNewEditor(String name, Player player) {
        // Stopping first makes sure the old session's stop() runs; a plain put would drop it
        // without stopping it.
        stopEditing(player.getUniqueId());
        MobCreation creation = new MobCreation(name, player);
        editors.put(player.getUniqueId(), creation);
    }

    public void openEditor(Player player) {
        // On newer versions any existing session is discarded here, so the player always lands on
        // the main menu; only older versions resume a session.
        if (isEditing(player.getUniqueId()) && MinecraftVersion.isNew()) {
            stopEditing(player.getUniqueId());
        }
        if (!isEditing(player.getUniqueId())) {
            CreatorMainMenu.open(player);
            return;
        }
        try {
            getEditor(player.getUniqueId()).openEditor(player);
        } catch (Exception e) {
            e.printStackTrace();
            CreatorMainMenu.open(player);
        }
    }
}
