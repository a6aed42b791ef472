/*
 * Sends a living entity a chat message built by joining all argument strings with no separator and
 * passing the result through Text.modify. The constructor declares one String argument. The
 * superclass strings come from a static table built the same way as in the lightning effect, but
 * with key 97 and its own masks.
 */
package net.jalrobex.mobs.impl.commons.effects.effects.internal;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.utils.text.Text;

import org.bukkit.entity.LivingEntity;
import org.bukkit.plugin.java.JavaPlugin;

public class MessageEffect extends AdvancedEffect {

    private static final String[] encodedStrings;

    public MessageEffect(JavaPlugin plugin) {
        super(plugin, encodedStrings[1], encodedStrings[2], encodedStrings[0]);
        // Declares a String argument at position 0. How overrides fill it is decided by
        // AdvancedEffect.
        addArgument(0, String.class);
    }

    @Override
    public boolean executeEffect(ExecutionTask task, LivingEntity target, String[] argumentOverrides) {
        // With no separator, ["a", "b"] becomes "ab". A zero-length array yields an empty message
        // that is still sent.
        String message = String.join("", argumentOverrides);
        target.sendMessage(Text.modify(message));
        return true;
    }



    // Decodes the packed string table
    static {
        String[] decoded;
        decoded = new String[3];

        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 9;
        int index = 0;
        int position = -1;

        // Same chunk walk as the other effects: skip one position, read chunkLength characters,
        // then take the next length from the following character.
        while (true) {
            position++;
            String chunk = packed.substring(position, position + chunkLength);

            int key = 97;
            String value = decrypt(key, prepare(chunk));

            decoded[index++] = value;

            position += chunkLength;
            if (position >= packedLength) {
                break;
            }

            chunkLength = packed.charAt(position);
        }
        encodedStrings = decoded;
    }



    private static char[] prepare(String str) {
        char[] ch = str.toCharArray();

        if (ch.length < 2) {
            // Only one-character chunks are XORed with 18 here.
            ch[0] = (char) (ch[0] ^ 18);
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

            // At index 3 the mask is 14, so with key 97 each such character is XORed with 97 ^ 14
            // = 111. At index 0 the mask is 63, giving 97 ^ 63 = 94.
            switch (index % 7) {
                case 5:
                    mask = 41;
                    break;
                case 1:
                    mask = 85;
                    break;
                case 3:
                    mask = 14;
                    break;
                case 2:
                    mask = 92;
                    break;
                default:
                    mask = (char) (((index % 7) == 0) ? 63 : ((index % 7) == 4 ? 97 : 18));

            }
            array[index] = (char) (array[index] ^ (key ^ mask));

            index++;

        }

        // intern() returns the pooled canonical instance of the built string.
        return new String(array).intern();
    }

}
