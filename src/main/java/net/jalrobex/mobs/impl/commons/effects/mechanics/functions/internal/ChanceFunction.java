package net.jalrobex.mobs.impl.commons.effects.mechanics.functions.internal;

import java.util.concurrent.ThreadLocalRandom;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.commons.effects.mechanics.functions.FunctionType;
import net.jalrobex.mobs.impl.utils.ASManager;

import org.bukkit.entity.LivingEntity;

public class ChanceFunction
        implements FunctionType {

    private static final String[] names;

    // Unpacks the encoded string constants; each part is prefixed by its length.
    static {
        String[] decoded = new String[2];
        int index = 0;
        String packed = "";
        int length = "".length();
        char partLength = '\u0005';
        int offset = -1;
        while (true) {
            offset++;
            decoded[index++] = decode(22, toChars(packed.substring(offset, offset + partLength)));
            if ((offset += partLength) >= length) {
                break;
            }
            partLength = packed.charAt(offset);
        }
        names = decoded;
    }

    @Override
    public String getName() {
        return names[1];
    }


    @Override
    public String parse(String stringToParse, LivingEntity caster, ExecutionTask executionTask) {
        int chance = ASManager.parseInt(stringToParse);
        int counter = RandomNumberFunction.getCounter();
        int roll = ThreadLocalRandom.current().nextInt(100) + 1;
        if (roll > chance) {
            return names[0];
        }
        if (AdvancedEffect.getGuardArray() == null) {
            counter++;
            RandomNumberFunction.setCounter(counter);
        }
        return "";
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x26;
        }
        return chars;
    }

    private static String decode(int key, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 45;
                    break;
                case 1:
                    mask = 39;
                    break;
                case 2:
                    mask = 106;
                    break;
                case 3:
                    mask = 43;
                    break;
                case 4:
                    mask = 67;
                    break;
                case 5:
                    mask = 82;
                    break;
                default:
                    mask = 38;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
