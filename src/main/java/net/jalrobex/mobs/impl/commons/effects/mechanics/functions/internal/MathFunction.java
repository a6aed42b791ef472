/*
 * Evaluates its argument as an arithmetic expression through ASManager's calculator and returns
 * the value as a decimal string. Neither the caster nor the execution task affects the result.
 */
package net.jalrobex.mobs.impl.commons.effects.mechanics.functions.internal;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.mechanics.functions.FunctionType;
import net.jalrobex.mobs.impl.utils.ASManager;

import org.bukkit.entity.LivingEntity;

public class MathFunction
        implements FunctionType {
    /**
     * Computed once when the class loads, then returned by every getName call.
     */
    private final static String name = decode(127, toChars(""));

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
        // No error handling is added here, so any exception the calculator throws reaches the
        // caller.
        double result = ASManager.parseThroughCalculator(stringToParse);
        // Double.toString always keeps a fractional part, so an expression worth five renders as
        // "5.0", not "5". Magnitudes of 10^7 or more, or below 10^-3, switch to scientific
        // notation such as "1.0E7", and NaN or infinity render as "NaN" or "Infinity".
        return Double.toString(result);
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
     * XORs each char in place with the key XORed with a mask chosen by index modulo 7, then
     * interns the string.
     */
    private static String decode(int key, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 38;
                    break;
                case 1:
                    mask = 108;
                    break;
                case 2:
                    mask = 112;
                    break;
                case 3:
                    mask = 67;
                    break;
                case 4:
                    mask = 16;
                    break;
                case 5:
                    mask = 54;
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
