/*
 * Drops a stack of a named material at a given location, failing with a warning and a false return
 * when the material argument is missing, unmatched or air. The constructor reads the strings
 * table, which the static initializer fills during class initialization, before any instance
 * exists.
 */
package net.jalrobex.mobs.impl.commons.effects.effects.internal;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.utils.ASManager;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class DropItemEffect extends AdvancedEffect {

    public DropItemEffect(JavaPlugin plugin) {
        super(plugin, strings[0], strings[2], strings[4]);
    }

    @Override
    public boolean executeEffect(ExecutionTask task, Location location, String[] args) {
        // With no arguments there is no material name to look up, so the effect warns and reports
        // failure instead of indexing past the array.
        if (args.length == 0) {
            warn(strings[3]);
            return false;
        }

        Material type = Material.matchMaterial(args[0]);
        if (type == null || type == Material.AIR) {
            warn(strings[1]);
            return false;
        }
        // The count is optional: args {"DIAMOND"} drops 1, while args {"DIAMOND", "3"} passes "3"
        // to ASManager.parseInt with 1 as its fallback.
        int amount = args.length > 1 ? ASManager.parseInt(args[1], 1) : 1;

        location.getWorld().dropItem(location, new ItemStack(type, amount));
        return true;
    }

    private static final String[] strings;

    // decodes the class's string constants, from two encoded blocks with different keys
    static {
        String[] info = new String[5];
        int index = 0;
        String encoded = "";
        int length = "".length();
        char chunkLength = '\t';
        int pos = -1;
        int key = 35;
        boolean secondBlock = false;
        // Each pass decodes one chunk and reads the char after it as the next chunk's length. When
        // the first block runs out, the loop switches once to the second block with key 27, and
        // entries from both blocks fill the five slots in order.
        while (true) {
            pos++;
            info[index++] = decodeXor(key, toXorChars(encoded.substring(pos, pos + chunkLength)));
            if ((pos += chunkLength) < length) {
                chunkLength = encoded.charAt(pos);
                continue;
            }
            if (secondBlock) {
                break;
            }
            encoded = "";
            length = "".length();
            chunkLength = '*';
            pos = -1;
            key = 27;
            secondBlock = true;
        }
        strings = info;
    }

    /**
     * Only chunks shorter than two chars get this extra XOR with 0x3c before the position-based
     * pass.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x3c;
        }
        return chars;
    }

    /**
     * The mask repeats every seven positions: with key 35 at position 8, 8 % 7 = 1 picks 64, so
     * each char there is XORed with 35 ^ 64 = 99.
     */
    private static String decodeXor(int key, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 101;
                    break;
                case 1:
                    mask = 64;
                    break;
                case 2:
                    mask = 21;
                    break;
                case 3:
                    mask = 118;
                    break;
                case 4:
                    mask = 48;
                    break;
                case 5:
                    mask = 46;
                    break;
                default:
                    mask = 60;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
