/*
 * Spawns one experience orb worth a given amount at a location, or at a living entity's location,
 * and spawns nothing when the task's item has Silk Touch. The constructor declares argument 0 as
 * an Integer and takes three entries from the strings table that the static initializer fills.
 */
package net.jalrobex.mobs.impl.commons.effects.effects.internal;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;

import org.bukkit.Location;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.LivingEntity;
import org.bukkit.plugin.java.JavaPlugin;

public class ExpEffect extends AdvancedEffect {

    public ExpEffect(JavaPlugin plugin) {
        super(plugin, strings[1], strings[0], strings[2]);
        addArgument(0, Integer.class);
    }

    @Override
    public boolean executeEffect(ExecutionTask task, LivingEntity entity, String[] args) {
        // The entity form only delegates to the location form at the entity's current position, so
        // both forms share the parsing and the Silk Touch rule.
        return executeEffect(task, entity.getLocation(), args);
    }

    @Override
    public boolean executeEffect(ExecutionTask task, Location location, String[] args) {
        // The value is parsed as a double and then cast, so "7.9" gives 7 and "-2.5" gives -2;
        // text that is not a number throws NumberFormatException.
        int value = (int) Double.parseDouble(args[0]);

        // return if silktouched mob
        if (task.getBuilder().getItem() != null
                && task.getBuilder().getItem().containsEnchantment(Enchantment.SILK_TOUCH)) return true;

        // A Silk Touch item returns true before this point, so skipping the orb still counts as
        // success; otherwise exactly one orb is spawned with the parsed value.
        ExperienceOrb xp = location.getWorld().spawn(location, ExperienceOrb.class);
        xp.setExperience(value);

        return true;
    }

    private static final String[] strings;

    // decodes the class's string constants
    static {
        String[] info = new String[3];
        int index = 0;
        String encoded = "";
        int length = "".length();
        char chunkLength = '\u0014';
        int pos = -1;
        // Each pass decodes a chunk starting at pos, the first one 20 chars long, then reads the
        // following char as the next chunk's length until pos reaches the encoded length.
        while (true) {
            pos++;
            info[index++] = decodeXor(95, toXorChars(encoded.substring(pos, pos + chunkLength)));
            if ((pos += chunkLength) >= length) {
                break;
            }
            chunkLength = encoded.charAt(pos);
        }
        strings = info;
    }

    /**
     * Only single-char chunks get this extra XOR with 0x1f.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x1f;
        }
        return chars;
    }

    /**
     * The mask cycles with i % 7 and is folded into the key: with key 95 at position 0, mask 93
     * gives 95 ^ 93 = 2. The result is interned.
     */
    private static String decodeXor(int key, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 93;
                    break;
                case 1:
                    mask = 47;
                    break;
                case 2:
                    mask = 97;
                    break;
                case 3:
                    mask = 18;
                    break;
                case 4:
                    mask = 80;
                    break;
                case 5:
                    mask = 119;
                    break;
                default:
                    mask = 31;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
