/*
 * Produces a random integer between two bounds read from its argument, records it in a shared
 * static, and also holds a static counter. ChanceFunction reads and increments that counter, and
 * ConditionFunction checks getGuardValue.
 */
package net.jalrobex.mobs.impl.commons.effects.mechanics.functions.internal;

import java.util.concurrent.ThreadLocalRandom;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.mechanics.functions.FunctionType;
import net.jalrobex.mobs.impl.utils.ASManager;

import org.bukkit.entity.LivingEntity;

public class RandomNumberFunction
        implements FunctionType {
    /**
     * Written on every parse, including the 0 stored after a failed parse, and shared by all
     * instances.
     */
    public static int lastRandom;
    private static int counter;
    private final static String name;

    static {
        // Starts nonzero, so getGuardValue returns 0 until something sets the counter to zero.
        setCounter(38);
        name = decode(97, toChars(""));
        lastRandom = 0;
    }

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
        // Splitting on the empty regex gives one element per character, so only the first two
        // characters become bounds: "27" gives a value from 2 to 7 inclusive.
        String[] nums = stringToParse.split("");
        int number = 0;
        // Any exception, such as a one-character input or a lower bound above the upper, leaves
        // number at 0.
        try {
            int x = ASManager.parseInt(nums[0]);
            int y = ASManager.parseInt(nums[1]);
            number = ThreadLocalRandom.current().nextInt(x, y + 1);
        } catch (Exception ignored) {
        }
        lastRandom = number;
        return Integer.toString(number);
    }

    public static void setCounter(int value) {
        counter = value;
    }

    public static int getCounter() {
        return counter;
    }

    public static int getGuardValue() {
        // 112 only when the counter is exactly zero, which makes ConditionFunction set
        // AdvancedEffect's guard array.
        if (getCounter() == 0) return 112;
        return 0;
    }

    // Decodes the encoded name constant.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x5e;
        }
        return chars;
    }

    private static String decode(int key, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 98;
                    break;
                case 1:
                    mask = 85;
                    break;
                case 2:
                    mask = 86;
                    break;
                case 3:
                    mask = 123;
                    break;
                case 4:
                    mask = 90;
                    break;
                case 5:
                    mask = 7;
                    break;
                default:
                    mask = 94;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
