/*
 * Plays a sound to a single player, using a sound argument and two optional float arguments that
 * default to 1 and 10. Entities that are not players make the effect return false, and nothing is
 * played for them. The constructor's superclass arguments come from a string table decoded once in
 * the static initializer.
 */
package net.jalrobex.mobs.impl.commons.effects.effects.internal;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.utils.PlayASound;

import org.bukkit.Sound;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class PlaySoundEffect
    extends AdvancedEffect {

    private static final String[] strings;

    public PlaySoundEffect(JavaPlugin plugin) {
        // The table is passed in the order 2, 0, 1; the argument types below are registered by the
        // index they are read from.
        super(plugin, strings[2], strings[0], strings[1]);

        addArgument(0, Sound.class);
        addArgument(1, Float.class);
        addArgument(2, Float.class);
    }

    @Override
    public boolean executeEffect(ExecutionTask task, LivingEntity entity, String[] arguments) {
        // The sound goes to a Player, so any other living entity fails the effect.
        if(!(entity instanceof Player)) return false;

        // A length check decides whether each float is present. For example, ["X", "0.5"] uses 0.5
        // and the default 10. A value that is not numeric makes Float.parseFloat throw
        // NumberFormatException.
        PlayASound.playSound(arguments[0], (Player) entity, arguments.length >= 2 ? Float.parseFloat(arguments[1]) : 1F, arguments.length >= 3 ? Float.parseFloat(arguments[2]) : 10F);
        return true;
    }

    // Decodes the packed string table; each chunk after the first is preceded by its length
    static {
        String[] decoded = new String[3];
        int index = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        // The first chunk length is written as a char literal; later lengths are read from the
        // character after each chunk.
        char chunkLength = ' ';
        int position = -1;
        while (true) {
            position++;
            String value = decodeString(71, toXorChars(encoded.substring(position, position + chunkLength)));
            decoded[index++] = value;
            if ((position += chunkLength) >= encodedLength) {
                break;
            }
            chunkLength = encoded.charAt(position);
        }
        strings = decoded;
    }

    /**
     * Key 71 is combined with one of seven masks picked by i % 7, and each character is XORed in
     * place before the string is interned.
     */
    private static String decodeString(final int key, final char[] chars) {
        int i = 0;
        while (i < chars.length) {
            int mask;
            switch (i % 7) {
                case 0: {
                    mask = 90;
                    break;
                }
                case 1: {
                    mask = 59;
                    break;
                }
                case 2: {
                    mask = 33;
                    break;
                }
                case 3: {
                    mask = 45;
                    break;
                }
                case 4: {
                    mask = 106;
                    break;
                }
                case 5: {
                    mask = 56;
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
     * One-character chunks get an extra XOR with the default mask value before decoding.
     */
    private static char[] toXorChars(final String value) {
        final char[] charArray = value.toCharArray();
        if (charArray.length < 2) {
            charArray[0] ^= 48;
        }
        return charArray;
    }
}
