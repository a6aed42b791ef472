/*
 * Raises a living entity's remaining air by the amount in the first argument, or by its maximum
 * air when no argument is given, and never past the maximum. The static initializer fills the
 * string table before any instance exists, and the constructor passes its entries to
 * AdvancedEffect.
 */
package net.jalrobex.mobs.impl.commons.effects.effects.internal;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.utils.ASManager;

import org.bukkit.entity.LivingEntity;
import org.bukkit.plugin.java.JavaPlugin;

public class AirEffect extends AdvancedEffect {
    /**
     * Filled once by the static initializer; the constructor reads slots 1, 0 and 2 in that order.
     */
    private static final String[] decodedNames;

    public AirEffect(JavaPlugin plugin) {
        super(plugin, decodedNames[1], decodedNames[0], decodedNames[2]);
    }

    @Override
    public boolean executeEffect(ExecutionTask task, LivingEntity entity, String[] args) {
        int add = args.length > 0 ? ASManager.parseInt(args[0]) : entity.getMaximumAir();
        // Capped only from above. With maximum 300 and remaining 100, an argument of 50 gives 150,
        // and no argument gives 300 + 100, capped to 300. A negative amount lowers the air, since
        // no lower bound is applied.
        entity.setRemainingAir(Math.min(entity.getMaximumAir(), add + entity.getRemainingAir()));
        return true;
    }

    // Decodes the packed string table; every further segment is preceded by its length.
    static {
        String[] names = new String[3];
        int count = 0;
        String packed = "";
        int length = packed.length();
        char segmentLength = 29;
        int index = -1;

        while (true) {
            index++;
            // Moving index past the length character skips it; the first segment has no such
            // prefix and uses the preset length.
            names[count++] = decodeString('\'', prepareChars(packed.substring(index, index + segmentLength)));
            if ((index += segmentLength) >= length) {
                break;
            }
            segmentLength = packed.charAt(index);
        }

        decodedNames = names;

    }

    private static char[] prepareChars(String pStr) {
        char[] chars = pStr.toCharArray();
        // Only one-character segments get this extra XOR before decodeString runs.
        if (chars.length < 2) {
            chars[0] ^= '\u005d';
        }

        return chars;
    }

    private static String decodeString(int pKey, char[] pCharacters) {
        int length = pCharacters.length;

        for (int i = 0; length > i; ++i) {
            char current = pCharacters[i];
            byte mask;
            // The mask cycles every seven characters, so position 8 reuses the mask of position 1.
            switch(i % 7) {
                case 0:
                    mask = 41;
                    break;
                case 1:
                    mask = 31;
                    break;
                case 2:
                    mask = 41;
                    break;
                case 3:
                    mask = 77;
                    break;
                case 4:
                    mask = 79;
                    break;
                case 5:
                    mask = 61;
                    break;
                default:
                    mask = 93;
            }

            pCharacters[i] = (char)(current ^ pKey ^ mask);
        }

        return (new String(pCharacters)).intern();
    }

}
