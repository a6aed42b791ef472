/*
 * Acts as a text function that passes its argument through only when the execution task's builder
 * is permanent and already removed, and yields an empty string otherwise. The caster is never
 * read.
 */
package net.jalrobex.mobs.impl.commons.effects.mechanics.functions.internal;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.mechanics.functions.FunctionType;

import org.bukkit.entity.LivingEntity;

public class IfEndsFunction
        implements FunctionType {
    /**
     * Computed once when the class loads, then returned by every getName call.
     */
    private final static String name = decode(22, toChars(""));

    /**
     * Gets the name of this FunctionType.
     *
     * @return FunctionType name
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * Parses this FunctionType.
     *
     * @param stringToParse String to parse the function in
     * @param caster        Entity the function is parsed for
     * @return Parsed variable String
     */
    @Override
    public String parse(String stringToParse, LivingEntity caster, ExecutionTask executionTask) {
        // A non-permanent builder always yields empty text, whatever its removed flag, so neither
        // this nor IfStartsFunction emits anything for it.
        if (!executionTask.getBuilder().isPermanent()) return "";
        if (!executionTask.getBuilder().isRemoved()) return "";
        // Reached only when both flags are true; the argument comes back unchanged, with no
        // trimming or parsing.
        return stringToParse;
    }

    // Decodes the encoded name constant.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x4d;
        }
        return chars;
    }

    /**
     * XORs each char in place with the key XORed with a mask that cycles through seven values by
     * index modulo 7, then interns the result.
     */
    private static String decode(int key, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 112;
                    break;
                case 1:
                    mask = 111;
                    break;
                case 2:
                    mask = 54;
                    break;
                case 3:
                    mask = 44;
                    break;
                case 4:
                    mask = 89;
                    break;
                case 5:
                    mask = 98;
                    break;
                default:
                    mask = 77;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
