/*
 * Builds and opens the spawner upgrades inventory for a player. It first records the spawner as
 * that player's open one in UpgradesHandler, then fills decoration items from one config section,
 * then puts one item per level into a configured list of slots. Each level item carries its level
 * number in an NBT tag and shows that level's values through placeholders from
 * getLevelPlaceholders. Levels at or below the spawner's level glow, and higher ones switch to a
 * locked material.
 */
package net.jalrobex.mobs.handlers.upgrades;

import java.util.HashMap;

import net.jalrobex.mobs.handlers.spawners.AdvancedSpawner;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.utils.ASManager;
import net.jalrobex.mobs.impl.utils.items.ConfigItemCreator;
import net.jalrobex.mobs.impl.utils.items.ItemBuilder;
import net.jalrobex.mobs.impl.utils.nbt.NBTapi;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;

public class UpgradesMenu {

    private final UpgradesHandler handler;

    public UpgradesMenu(UpgradesHandler handler) {
        this.handler = handler;
    }

    public void openInventory(Player player, AdvancedSpawner spawner) {
        AdvancedEffect[] currentEffects = UpgradesHandler.getEffects();

        // Recorded before the inventory opens so the click listener can find this spawner through
        // getOpenSpawner.
        handler.setOpenSpawner(player.getUniqueId(), spawner);
        // UpgradesMenuClick recognises this menu only by comparing the view title with a colored
        // config string, so this title has to match that string.
        Inventory inv = Bukkit.createInventory(null, handler.getInt(strings[0]), handler.getStringColored(strings[4]));

        // This map is shared: the decoration items below are built with the spawner's
        // current-level values, and the level loop then overwrites the same keys one level at a
        // time.
        HashMap<String, String> placeholders = getPlaceholders(spawner);

        keys:
        for (String key : handler.getKeys(strings[11])) {
            String keyPath = strings[16] + key;
            String skinURL = handler.getString(keyPath + strings[1]);
            ItemStack item = ConfigItemCreator.fromConfigSection(handler.getConfig(), keyPath, placeholders, null);
            // Only a non-empty URL adds the NBT tag; a null or empty value leaves the item as the
            // config built it.
            if (skinURL != null && !skinURL.isEmpty()) {
                item = NBTapi.addNBTTag(strings[6], skinURL, item);
            }

            // The same item goes into every slot that ASManager.getSlots returns for this key.
            for (int slot : ASManager.getSlots(key)) {
                inv.setItem(slot, item);
                if (currentEffects == null) continue keys;
                if (currentEffects == null) {
                    AdvancedEffect.setFlags(new String[3]);
                    break;
                }
            }
            if (currentEffects == null) break;
        }

        // Levels follow slot order: with slots [10, 11, 12], the items show levels 1, 2 and 3.
        int level = 1;
        int stackCount = spawner.getStackCount();
        for (int slot : handler.getConfig().getIntegerList(strings[15])) {
            // A level with no UpgradeType adds nothing, so its item keeps the previous level's
            // values; if level 3 is missing from the config, slot 12 shows level 2's numbers.
            placeholders.putAll(getLevelPlaceholders(level, stackCount));
            FileConfiguration config = handler.getConfig();
            ItemStack item = ConfigItemCreator.fromConfigSection(config, strings[14], placeholders, null);
            // The stack size shows the level number.
            item.setAmount(level);

            if (currentEffects == null) {
                return;
            }

            // Levels above the current one are shown locked, reached ones glow
            if (level > spawner.getLevel()) {
                item.setType(Material.matchMaterial(strings[3]));
            } else {
                item = new ItemBuilder(item).addUnsafeEnchantment(Enchantment.LOOT_BONUS_MOBS, 1).addItemFlag(ItemFlag.HIDE_ENCHANTS).toItemStack();
            }

            // The tag value is the level as a decimal string, so the click listener can read it
            // back with Integer.parseInt.
            item = NBTapi.addNBTTag(strings[2], level + "", item);
            inv.setItem(slot, item);
            level++;
            if (currentEffects == null) break;
        }
        player.openInventory(inv);
    }

    private HashMap<String, String> getPlaceholders(AdvancedSpawner spawner) {
        HashMap<String, String> placeholders = new HashMap<>();
        // These two keys are set only here, so they keep the spawner's own values even while the
        // level loop overwrites the level keys.
        placeholders.put(strings[9], spawner.getLevel() + "");
        placeholders.put(strings[13], spawner.getType() + "");

        placeholders.putAll(getLevelPlaceholders(spawner.getLevel(), spawner.getStackCount()));

        return placeholders;
    }

    /**
     * Builds the placeholders for one level; a level missing from the handler yields an empty map
     * rather than null.
     */
    private HashMap<String, String> getLevelPlaceholders(int level, int stackCount) {
        HashMap<String, String> placeholders = new HashMap<>();
        UpgradeType upgradeType = handler.getUpgrade(level);
        if (upgradeType == null) return placeholders;

        placeholders.put(strings[17], level + "");
        // The stored value must be a Double for the cast; it is scaled to a percent and truncated,
        // so 0.375 becomes 37.
        placeholders.put(strings[5], (int) ((double) upgradeType.getUpgrades().get(strings[7]) * 100.0) + "");
        // Uses integer division on an entry that must be an Integer: a stored 100 becomes 5, and
        // 30 becomes 1.
        placeholders.put(strings[8], (int) upgradeType.getUpgrades().get(strings[10]) / 20 + "");
        // Leaves out the price for level 0, which can only arrive from getPlaceholders when the
        // spawner itself is at level 0.
        if (level > 0) {
            // The price is multiplied by the stack count and grouped for the default locale, so a
            // price of 1500 with 4 stacked spawners gives 6,000 in an English locale.
            placeholders.put(strings[12], upgradeType.getPriceFormatted(stackCount) + "");
        }

        return placeholders;
    }

    // XORs every char with the key and a mask picked by its position
    private static String decrypt(int key, char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 65;
                    break;
                case 1:
                    mask = 36;
                    break;
                case 2:
                    mask = 79;
                    break;
                case 3:
                    mask = 113;
                    break;
                case 4:
                    mask = 27;
                    break;
                case 5:
                    mask = 110;
                    break;
                default:
                    mask = 34;
                    break;
            }
            // Each char is XORed with key ^ mask, so position 0 uses key ^ 65, and position 7
            // wraps back to the same mask.
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

    /**
     * Flips a one-char chunk with 0x22 before decrypt; longer chunks pass through unchanged.
     */
    private static char[] toCipherChars(String input) {
        char[] chars = input.toCharArray();
        if(chars.length < 2) {
            chars[0] ^= 0x22;
        }

        return chars;
    }

    private static final String[] strings;

    // Decodes this class's string table from length-prefixed chunks
    static {
        // Holds up to eighteen entries, filled in chunk order.
        String[] decoded = new String[18];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\t';
        int index = -1;
        chunks:
        while (true) {
            int key = 9;
            index++;
            String chunk = data.substring(index, index + chunkLength);
            // The first run decodes with key 9 and a first length of 9. When it ends, the second
            // run starts at index 0 with length 23 and key 19, and the end of that run assigns
            // strings and leaves both loops.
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
                        chunkLength = '\u0017';
                        index = -1;
                        break;
                }
                key = 19;
                index++;
                chunk = data.substring(index, index + chunkLength);
                stage = 0;
            }
        }
    }
}
