package net.jalrobex.mobs.handlers.itemFactory;

import java.util.ArrayList;
import java.util.List;

import net.jalrobex.mobs.Core;
import net.jalrobex.mobs.handlers.entities.AdvancedEntity;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.utils.ASManager;
import net.jalrobex.mobs.impl.utils.ColorUtils;
import net.jalrobex.mobs.impl.utils.nbt.NBTapi;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class SpawnerItemFactory {

    private static String getSpawnerName() {
        return Core.getLocaleHandler().getString(keys[3]);
    }

    private static List<String> getSpawnerLore() {
        return Core.getLocaleHandler().getStringList(keys[5]);
    }

    private static boolean isGlowing() {
        return false;
    }

    public static ItemStack makeSpawner(AdvancedEntity entity, int amount, int spawnRate) {
        ItemStack spawnerItem = new ItemStack(
              ASManager.getMaterial(keys[4]), amount);
        ItemMeta meta = spawnerItem.getItemMeta();
        String[] sharedStrings = getSharedStrings();

        meta.setDisplayName(ColorUtils.format(getSpawnerName()
              .replace(keys[0], spawnRate + "")
              .replace(keys[2], entity.getName())));
        List<String> lore = new ArrayList<>();

        getSpawnerLore().forEach(s -> lore.add(ColorUtils
                .format(s.replace(keys[0], spawnRate + "")
                        .replace(keys[2], entity.getName()))));

        if (isGlowing()) {
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
            meta.addEnchant(Enchantment.DAMAGE_UNDEAD, 1, true);
        }
        meta.setLore(lore);
        spawnerItem.setItemMeta(meta);
        spawnerItem = NBTapi.addNBTTag(keys[6],
              entity.getName(), spawnerItem);
        spawnerItem = NBTapi.addNBTTag(keys[1], spawnRate + "",
              spawnerItem);
        if (sharedStrings == null) {
            AdvancedEffect.setSharedStrings(new String[3]);
        }

        return spawnerItem;
    }

    private static String[] sharedStrings;

    static { setSharedStrings(new String[2]); }

    private static final String[] keys;

    public static void setSharedStrings(String[] sharedStrings) {
        SpawnerItemFactory.sharedStrings = sharedStrings;
    }

    public static String[] getSharedStrings() {
        return sharedStrings;
    }
    
    // Decode all keys
    static {
        // Obfuscated strings
        String[] decodedKeys = new String[7];
        int keyIndex = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0007';
        int position = -1;
        outer:
        while (true) {
            int seed = 36;
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            int pass = -1;
            while (true) {
                String decoded = decodeStrings(seed, toXorChars(chunk));
                switch (pass) {
                    case 0:
                        decodedKeys[keyIndex++] = decoded;
                        if ((position += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(position);
                            break;
                        }
                        keys = decodedKeys;
                        break outer;
                    default:
                        decodedKeys[keyIndex++] = decoded;
                        if ((position += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(position);
                            continue outer;
                        }
                        encoded = "";
                        encodedLength = "".length();
                        chunkLength = '\u0010';
                        position = -1;
                        break;
                }
                seed = 117;
                position++;
                chunk = encoded.substring(position, position + chunkLength);
                pass = 0;
            }
        }
    }
    private static char[] toXorChars(String str) {
        char[] strChars = str.toCharArray();
        if (strChars.length < 2) strChars[0] ^= 40;
        return strChars;
    }
    // Helpers
    private static String decodeStrings(int seed, char[] strChars) {
        int i = 0;
        for (; i < strChars.length; i++) {
            strChars[i] ^= seed;
            switch (i % 7) {
                case 0:
                    strChars[i] ^= 78;
                    break;
                case 1:
                    strChars[i] ^= 33;
                    break;
                case 2:
                    strChars[i] ^= 66;
                    break;
                case 3:
                    strChars[i] ^= 28;
                    break;
                case 4:
                    strChars[i] ^= 24;
                    break;
                case 5:
                    strChars[i] ^= 38;
                    break;
                default:
                    strChars[i] ^= 40;
            }
        }
        return (new String(strChars)).intern();
    }
}
