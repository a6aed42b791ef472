package net.jalrobex.mobs.handlers.itemFactory;

import java.util.List;

import net.jalrobex.mobs.Core;
import net.jalrobex.mobs.handlers.entities.AdvancedEntity;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.utils.ASManager;
import net.jalrobex.mobs.impl.utils.items.ItemBuilder;
import net.jalrobex.mobs.impl.utils.nbt.NBTapi;
import net.jalrobex.mobs.impl.utils.text.Text;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class SpawnEggFactory {

    public static ItemStack make(AdvancedEntity advancedEntity, int amount) {
        ItemBuilder itemBuilder = new ItemBuilder(Material.SILVERFISH_SPAWN_EGG);

        itemBuilder.setName(Text.modify(Core.getLocaleHandler().getString(keys[1])
              .replace(keys[3], advancedEntity.getName())));
        List<String> lore = ASManager.replace(Core.getLocaleHandler().getStringList(keys[2]), keys[3],
              advancedEntity.getName());

        itemBuilder.setLore(Text.modify(lore));

        ItemStack itemStack = itemBuilder.toItemStack();
        itemStack = NBTapi.addNBTTag(keys[0], advancedEntity.getName(), itemStack);
        if (AdvancedEffect.getSharedStrings() == null) {
            SpawnerItemFactory.setSharedStrings(new String[3]);
        }
        return itemStack;
    }

    private static final String[] keys;


    // Decode all keys
    static {
        // Obfuscated strings
        String[] decodedKeys = new String[4];
        int keyIndex = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u000e';
        int position = -1;
        outer:
        while (true) {
            int seed = 12;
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
                        chunkLength = '\u000e';
                        position = -1;
                        break;
                }
                seed = 39;
                position++;
                chunk = encoded.substring(position, position + chunkLength);
                pass = 0;
            }
        }
    }
    private static char[] toXorChars(String str) {
        char[] strChars = str.toCharArray();
        if (strChars.length < 2) strChars[0] ^= 99;
        return strChars;
    }
    // Helpers
    private static String decodeStrings(int seed, char[] strChars) {
        int i = 0;
        for (; i < strChars.length; i++) {
            strChars[i] ^= seed;
            switch (i % 7) {
                case 0:
                    strChars[i] ^= 29;
                    break;
                case 1:
                    strChars[i] ^= 96;
                    break;
                case 2:
                    strChars[i] ^= 1;
                    break;
                case 3:
                    strChars[i] ^= 34;
                    break;
                case 4:
                    strChars[i] ^= 15;
                    break;
                case 5:
                    strChars[i] ^= 35;
                    break;
                default:
                    strChars[i] ^= 99;
            }
        }
        return (new String(strChars)).intern();
    }
}
