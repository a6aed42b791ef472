/*
 * Loads the per-level upgrade settings from this handler's config into a map of UpgradeType
 * objects, keyed by the level number parsed from each config key. It also remembers which spawner
 * each player has open in the upgrades menu. The constructor runs the load once. After that,
 * UpgradesMenu reads levels through getUpgrade while drawing, and UpgradesMenuClick uses
 * getOpenSpawner, getUpgrade and getEconomy to charge for the next level.
 */
package net.jalrobex.mobs.handlers.upgrades;

import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

import net.jalrobex.mobs.Core;
import net.jalrobex.mobs.handlers.spawners.AdvancedSpawner;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.utils.ASManager;
import net.jalrobex.mobs.impl.utils.DataHandler;

import org.bukkit.plugin.java.JavaPlugin;

public class UpgradesHandler extends DataHandler {

    /**
     * Maps a level number to its settings and is filled only by loadUpgrades; a later key that
     * parses to the same number replaces the earlier one.
     */
    private final HashMap<Integer, UpgradeType> upgradeMap;
    private final UpgradesMenu upgradesMenu;

    /**
     * Maps a player UUID to the location encode of the spawner that player last opened; nothing in
     * this class removes entries, so the next setOpenSpawner simply overwrites them.
     */
    private final HashMap<UUID, String> currentUpgradeEncode;

    public UpgradesHandler(JavaPlugin plugin) {
        // Reading strings[0] here works because the static block has already filled strings when
        // the class was initialized.
        super(strings[0], plugin);
        AdvancedEffect[] currentEffects = getEffects();
        // Must be created before loadUpgrades runs below, since loadUpgrades puts into it.
        this.upgradeMap = new HashMap<>();
        this.currentUpgradeEncode = new HashMap<>();
        this.upgradesMenu = new UpgradesMenu(this);
        loadUpgrades();
        if (AdvancedEffect.getFlags() == null) {
            setEffects(new AdvancedEffect[1]);
        }
    }

    private void loadUpgrades() {
        AdvancedEffect[] currentEffects = getEffects();
        Iterator<String> iterator = getKeys(strings[5]).iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            int id = ASManager.parseInt(key);
            UpgradeType upgradeType = new UpgradeType(key);
            // Entries read with get keep whatever type the config holds, while the getDouble entry
            // is always a Double; a reader that casts an entry to int or double fails with
            // ClassCastException if the config holds another type.
            upgradeType.getUpgrades().put(strings[6], getConfig().get(strings[4] + key + strings[1]));
            upgradeType.getUpgrades().put(strings[3], getConfig().getDouble(strings[4] + key + strings[2]));
            upgradeType.getUpgrades().put(strings[8], getConfig().get(strings[4] + key + strings[9]));
            upgradeMap.put(id, upgradeType);
            if (currentEffects == null) break;
        }
    }

    /**
     * UpgradesMenuClick puts this string in front of the price it passes to the economy charge,
     * and also uses it in the success message.
     */
    public String getEconomy() {
        return getString(strings[7]);
    }

    public UpgradesMenu getUpgradesMenu() {
        return upgradesMenu;
    }

    public HashMap<Integer, UpgradeType> getUpgradeMap() {
        return upgradeMap;
    }

    /**
     * Returns null for a level with no config entry; UpgradesMenu.getLevelPlaceholders turns that
     * into an empty placeholder map.
     */
    public UpgradeType getUpgrade(int level) {
        return upgradeMap.get(level);
    }

    public AdvancedSpawner getOpenSpawner(UUID uuid) {
        return Core.getSpawnersHandler().getSpawner(currentUpgradeEncode.get(uuid));
    }

    public void setOpenSpawner(UUID uuid, AdvancedSpawner spawner) {
        currentUpgradeEncode.put(uuid, spawner.getLocationEncode());
    }

    /**
     * Gives a one-char chunk an extra XOR with 0x4a before decrypt; longer chunks come back
     * unchanged.
     */
    private static char[] toCipherChars(String input) {
        char[] chars = input.toCharArray();
        if(chars.length < 2) {
            chars[0] ^= 0x4a;
        }

        return chars;
    }

    // XORs every char with the key and a mask picked by its position
    private static String decrypt(int key, char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 17;
                    break;
                case 1:
                    mask = 66;
                    break;
                case 2:
                    mask = 121;
                    break;
                case 3:
                    mask = 19;
                    break;
                case 4:
                    mask = 87;
                    break;
                case 5:
                    mask = 38;
                    break;
                default:
                    mask = 74;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

    /**
     * Has no initializer, so the array set by the static block below stays until setEffects is
     * called again.
     */
    private static AdvancedEffect[] effects;
    private static final String[] strings;

    // Decodes this class's string table from length-prefixed chunks
    static {
        String[] decoded = new String[10];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        AdvancedEffect[] initialEffects = new AdvancedEffect[3];
        char chunkLength = '\b';
        setEffects(initialEffects);
        int index = -1;
        chunks:
        while (true) {
            int key = 19;
            index++;
            // Each chunk's length is the char just before it. With chunkLength 8, the first chunk
            // is data[0..8), the next length is read at data[8], and after index++ the next chunk
            // starts at 9.
            String chunk = data.substring(index, index + chunkLength);
            // Stage -1 decodes the first run with key 19, and continue chunks keeps it there; once
            // that run is used up, stage 0 decodes the second run with key 88, and its end assigns
            // strings.
            int stage = -1;
            while (true) {
                String value = decrypt(key, toCipherChars(chunk));
                switch (stage) {
                    case 0:
                        decoded[count++] = value;
                        if ((index += chunkLength) < dataLength) {
                            chunkLength = data.charAt(index);
                            break;
                        }
                        strings = decoded;
                        break chunks;
                    default:
                        decoded[count++] = value;
                        if ((index += chunkLength) < dataLength) {
                            chunkLength = data.charAt(index);
                            continue chunks;
                        }
                        data = "";
                        dataLength = data.length();
                        chunkLength = '\t';
                        index = -1;
                        break;
                }
                key = 88;
                index++;
                chunk = data.substring(index, index + chunkLength);
                stage = 0;
            }
        }
    }

    public static void setEffects(AdvancedEffect[] effects) {
        UpgradesHandler.effects = effects;
    }

    public static AdvancedEffect[] getEffects() {
        return effects;
    }
}
