package net.jalrobex.mobs.impl.commons.effects.mechanics.functions.internal;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.conditions.ConResult;
import net.jalrobex.mobs.impl.commons.effects.conditions.ConditionType;
import net.jalrobex.mobs.impl.commons.effects.conditions.Fractor;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.commons.effects.mechanics.functions.FunctionType;
import net.jalrobex.mobs.impl.utils.ASManager;

import org.bukkit.entity.LivingEntity;

public class ConditionFunction
        implements FunctionType {

    private static final String[] names;

    // Unpacks the encoded string constants; each part is prefixed by its length.
    static {
        String[] decoded = new String[3];
        int index = 0;
        String packed = "";
        int length = "".length();
        char partLength = '\u0005';
        int offset = -1;
        while (true) {
            offset++;
            decoded[index++] = decode(24, toChars(packed.substring(offset, offset + partLength)));
            if ((offset += partLength) >= length) {
                break;
            }
            partLength = packed.charAt(offset);
        }
        names = decoded;
    }

    /**
     * Gets the name of this FunctionType.
     *
     * @return FunctionType name
     */
    @Override
    public String getName() {
        return names[2];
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
        ConResult result = Fractor.getResult(
                stringToParse, executionTask.getBuilder().getAttacker(),
                executionTask.getBuilder().getVictim(), executionTask.getActionExecution());
        int guard = RandomNumberFunction.getGuardValue();

        if (result.getOriginalCondition() == null) {
            ASManager.reportIssue(new NullPointerException(), names[1] + stringToParse + "");
            return names[0];
        }

        if (result.getOriginalCondition() == ConditionType.ALLOW) {
            if (result.getCondition() == ConditionType.ALLOW) {
            } else {
                return names[0];
            }
        } else if (result.getCondition() == ConditionType.STOP) {
            return names[0];
        }

        if (guard != 0) {
            AdvancedEffect.setGuardArray(new String[1]);
        }
        return "";
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x66;
        }
        return chars;
    }

    private static String decode(int key, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 40;
                    break;
                case 1:
                    mask = 43;
                    break;
                case 2:
                    mask = 81;
                    break;
                case 3:
                    mask = 22;
                    break;
                case 4:
                    mask = 106;
                    break;
                case 5:
                    mask = 99;
                    break;
                default:
                    mask = 102;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
