/*
 * Makes the target entity run a command built from the effect's arguments, passing the entity to
 * Bukkit's dispatcher as the sender. A single string argument is registered, and the whole
 * arguments array is joined into the command line. A static initializer decodes the string table
 * that the constructor passes to the superclass.
 */
package net.jalrobex.mobs.impl.commons.effects.effects.internal;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;

import org.bukkit.Bukkit;
import org.bukkit.entity.LivingEntity;
import org.bukkit.plugin.java.JavaPlugin;

public class PlayerCommandEffect
    extends AdvancedEffect {

    private static final String[] strings;

    public PlayerCommandEffect(JavaPlugin plugin) {
        // The table is read in the order 2, 1, 0, so each superclass parameter depends on the slot
        // the static block filled.
        super(plugin, strings[2], strings[1], strings[0]);

        addArgument(0, String.class);
    }

    @Override
    public boolean executeEffect(ExecutionTask task, LivingEntity entity, String[] arguments) {
        // The arguments are joined with no separator, so ["say", "hi"] becomes "sayhi", and any
        // spaces must already be inside the arguments. The boolean from dispatchCommand is
        // ignored, so the effect returns true even when the command fails or is unknown.
        Bukkit.dispatchCommand(entity, String.join("", arguments));
        return true;
    }

    // Decodes the packed string table; each chunk after the first is preceded by its length
    static {
        String[] decoded = new String[3];
        int index = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        // The first chunk length is the form-feed char literal; later lengths are read from the
        // character after each chunk.
        char chunkLength = '\f';
        int position = -1;
        while (true) {
            position++;
            String value = decodeString(1, toXorChars(encoded.substring(position, position + chunkLength)));
            decoded[index++] = value;
            if ((position += chunkLength) >= encodedLength) {
                break;
            }
            chunkLength = encoded.charAt(position);
        }
        strings = decoded;
    }

    /**
     * Key 1 is combined with one of seven masks chosen by i % 7, and each character is XORed in
     * place before interning.
     */
    private static String decodeString(final int key, final char[] chars) {
        int i = 0;
        while (i < chars.length) {
            int mask;
            switch (i % 7) {
                case 0: {
                    mask = 100;
                    break;
                }
                case 1: {
                    mask = 120;
                    break;
                }
                case 2: {
                    mask = 33;
                    break;
                }
                case 3: {
                    mask = 93;
                    break;
                }
                case 4: {
                    mask = 23;
                    break;
                }
                case 5: {
                    mask = 70;
                    break;
                }
                default: {
                    mask = 48;
                    break;
                }
            }
            chars[i] = (char)(chars[i] ^ (key ^ mask));
            i++;
        }
        return new String(chars).intern();
    }

    /**
     * Only one-character chunks are XORed here, with the default mask value.
     */
    private static char[] toXorChars(final String value) {
        final char[] charArray = value.toCharArray();
        if (charArray.length < 2) {
            charArray[0] ^= 48;
        }
        return charArray;
    }
}
