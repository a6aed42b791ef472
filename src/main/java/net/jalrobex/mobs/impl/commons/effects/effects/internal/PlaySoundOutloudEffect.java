/*
 * Plays a sound at a location rather than to one player, using a sound argument and two optional
 * floats that default to 1 and 10. The entity variant passes the entity's location to the location
 * variant, which does the work and always reports success. A static initializer decodes the string
 * table that the constructor passes to the superclass.
 */
package net.jalrobex.mobs.impl.commons.effects.effects.internal;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.utils.PlayASound;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.LivingEntity;
import org.bukkit.plugin.java.JavaPlugin;

public class PlaySoundOutloudEffect
    extends AdvancedEffect {

    private static final String[] strings;

    public PlaySoundOutloudEffect(JavaPlugin plugin) {
        // The table is read in the order 0, 2, 1; the three argument types are registered by the
        // index executeEffect reads.
        super(plugin, strings[0], strings[2], strings[1]);

        addArgument(0, Sound.class);
        addArgument(1, Float.class);
        addArgument(2, Float.class);
    }

    @Override
    public boolean executeEffect(ExecutionTask task, LivingEntity entity, String[] arguments) {
        // The entity's location is used here, not its eye location, so the sound comes from where
        // the entity stands.
        return executeEffect(task, entity.getLocation(), arguments);
    }

    @Override
    public boolean executeEffect(ExecutionTask task, Location location, String[] arguments) {
        // Each float is parsed only if the array is long enough. For example, ["X", "2", "0.5"]
        // uses 2 and 0.5, while ["X"] uses 1 and 10. Text that is not numeric throws
        // NumberFormatException from Float.parseFloat.
        PlayASound.playSound(arguments[0], location, arguments.length >= 2 ? Float.parseFloat(arguments[1]) : 1F, arguments.length >= 3 ? Float.parseFloat(arguments[2]) : 10F);
        return true;
    }

    // Decodes the packed string table; each chunk after the first is preceded by its length
    static {
        String[] decoded = new String[3];
        int index = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        // The first chunk length comes from this literal; each later length is the character that
        // follows the chunk before it.
        char chunkLength = '\u0012';
        int position = -1;
        while (true) {
            position++;
            String value = decodeString(51, toXorChars(encoded.substring(position, position + chunkLength)));
            decoded[index++] = value;
            if ((position += chunkLength) >= encodedLength) {
                break;
            }
            chunkLength = encoded.charAt(position);
        }
        strings = decoded;
    }

    /**
     * Key 51 is combined with a mask chosen by i % 7, so the mask pattern repeats every seven
     * characters; the XOR is done in place and the string is interned.
     */
    private static String decodeString(final int key, final char[] chars) {
        int i = 0;
        while (i < chars.length) {
            int mask;
            switch (i % 7) {
                case 0: {
                    mask = 79;
                    break;
                }
                case 1: {
                    mask = 47;
                    break;
                }
                case 2: {
                    mask = 8;
                    break;
                }
                case 3: {
                    mask = 43;
                    break;
                }
                case 4: {
                    mask = 75;
                    break;
                }
                case 5: {
                    mask = 15;
                    break;
                }
                default: {
                    mask = 66;
                    break;
                }
            }
            chars[i] = (char)(chars[i] ^ (key ^ mask));
            i++;
        }
        return new String(chars).intern();
    }

    /**
     * A one-character chunk is XORed once more with the same value as the default mask case.
     */
    private static char[] toXorChars(final String value) {
        final char[] charArray = value.toCharArray();
        if (charArray.length < 2) {
            charArray[0] ^= 66;
        }
        return charArray;
    }
}
