/*
 * An effect that takes no arguments and does nothing when run on an entity, returning success
 * every time. Its constructor passes three entries of a string table to the superclass. A static
 * initializer decodes that table once, before any instance exists.
 */
package net.jalrobex.mobs.impl.commons.effects.effects.internal;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;

import org.bukkit.entity.LivingEntity;
import org.bukkit.plugin.java.JavaPlugin;

public class PermissionEffect
    extends AdvancedEffect {

    private static final String[] strings;

    public PermissionEffect(JavaPlugin plugin) {
        // The table is read in the order 1, 0, 2, so each superclass parameter depends on the slot
        // the static block filled for it.
        super(plugin, strings[1], strings[0], strings[2]);

    }

    @Override
    public boolean executeEffect(ExecutionTask task, LivingEntity entity, String[] arguments) {
        // The task, entity and arguments are never read, so callers always see success.
        return true;
    }

    // Decodes the packed string table; each chunk after the first is preceded by its length
    static {
        // The first chunk lands at index 0, and each later one takes the next slot; the three
        // slots must all be filled before the constructor reads them.
        String[] decoded = new String[3];
        int index = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char chunkLength = '\u001a';
        int position = -1;
        while (true) {
            position++;
            String value = decodeString(125, toXorChars(encoded.substring(position, position + chunkLength)));
            decoded[index++] = value;
            if ((position += chunkLength) >= encodedLength) {
                break;
            }
            chunkLength = encoded.charAt(position);
        }
        strings = decoded;
    }

    /**
     * Key 125 is combined with a mask chosen by i % 7, and each character is XORed in place before
     * the string is interned.
     */
    private static String decodeString(final int key, final char[] chars) {
        int i = 0;
        while (i < chars.length) {
            int mask;
            switch (i % 7) {
                case 0: {
                    mask = 21;
                    break;
                }
                case 1: {
                    mask = 35;
                    break;
                }
                case 2: {
                    mask = 68;
                    break;
                }
                case 3: {
                    mask = 58;
                    break;
                }
                case 4: {
                    mask = 110;
                    break;
                }
                case 5: {
                    mask = 14;
                    break;
                }
                default: {
                    mask = 109;
                    break;
                }
            }
            chars[i] = (char)(chars[i] ^ (key ^ mask));
            i++;
        }
        return new String(chars).intern();
    }

    /**
     * Only one-character chunks get this extra XOR, which uses the same value as the default mask
     * case.
     */
    private static char[] toXorChars(final String value) {
        final char[] charArray = value.toCharArray();
        if (charArray.length < 2) {
            charArray[0] ^= 109;
        }
        return charArray;
    }
}
