/*
 * Shows a lightning strike at a living entity's position or at a given location, with the entity
 * overload passing its location to the location overload. The three strings handed to the
 * superclass constructor come from a table that the static initializer fills, so it must finish
 * before any constructor runs.
 */
package net.jalrobex.mobs.impl.commons.effects.effects.internal;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.plugin.java.JavaPlugin;

public class LightningEffect extends AdvancedEffect {

    private static final String[] encodedStrings;

    public LightningEffect(JavaPlugin javaPlugin) {
        super(javaPlugin, encodedStrings[1], encodedStrings[2], encodedStrings[0]);
    }


    @Override
    public boolean executeEffect(ExecutionTask executionTask, LivingEntity target, String[] argumentOverrides) {
        // The location overload's result is ignored, so this overload always reports success.
        executeEffect(executionTask, target.getLocation(), argumentOverrides);
        return true;
    }

    @Override
    public boolean executeEffect(ExecutionTask task, Location target, String[] argumentOverrides) {
        // strikeLightningEffect is the visual-only Bukkit strike: it deals no damage and lights no
        // fire.
        target.getWorld().strikeLightningEffect(target);
        return true;
    }



    // Decodes the packed string table
    static {
        String[] decoded;
        decoded = new String[3];

        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 2;
        int index = 0;
        int position = -1;

        // Each pass skips one position, reads chunkLength characters, turns them into a table
        // entry, and takes the next chunk's length from the character just after the chunk.
        while (true) {
            position++;
            String chunk = packed.substring(position, position + chunkLength);

            int key = 58;
            String value = decrypt(key, prepare(chunk));

            decoded[index++] = value;

            position += chunkLength;
            if (position >= packedLength) {
                break;
            }

            // The character's numeric value becomes the next chunk length.
            chunkLength = packed.charAt(position);
        }
        encodedStrings = decoded;
    }



    private static char[] prepare(String str) {
        char[] ch = str.toCharArray();

        // Only single-character chunks get this extra XOR with 83; longer chunks pass through
        // unchanged.
        if (ch.length < 2) {
            ch[0] = (char) (ch[0] ^ 83);
        }

        return ch;
    }

    private static String decrypt(int key, final char[] chars) {
        int length = chars.length;

        char[] array = chars;

        int index = 0;

        while (true) {
            if (length <= index) {
                break;
            }
            char mask;

            // The mask cycles through seven values by index % 7. At index 8, for example, 8 % 7 =
            // 1 selects mask 31, so with key 58 the character is XORed with 58 ^ 31 = 37.
            switch (index % 7) {
                case 2:
                    mask = 110;
                    break;
                case 6:
                    mask = 83;
                    break;
                case 0:
                    mask = 75;
                    break;
                case 3:
                    mask = 36;
                    break;
                case 5:
                    mask = 41;
                    break;
                default:
                    mask = (char) (((index % 7) == 1) ? 31 : ((index % 7) == 4 ? 69 : 83));

            }
            // The array is changed in place. Because it came from toCharArray, the chunk string is
            // left untouched.
            array[index] = (char) (array[index] ^ (key ^ mask));

            index++;

        }

        return new String(array).intern();
    }

}
