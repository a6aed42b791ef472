/*
 * Resolves the target to the task's main entity itself, returned as a one-element entity list; the
 * ability name and input are not read. The static initializer builds the type name once when the
 * class loads, so it is set before the constructor passes it to the superclass.
 */
package net.jalrobex.mobs.impl.commons.effects.mechanics.targets.internal;

import java.util.Collections;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.mechanics.targets.TargetResults;
import net.jalrobex.mobs.impl.commons.effects.mechanics.targets.TargetType;

public class SelfTarget extends TargetType {

    /**
     * Set only in the static initializer and shared by every instance.
     */
    private static final String typeName;

    public SelfTarget() {
        super(typeName);
    }

    @Override
    public TargetResults getTargets(String abilityName, String input, ExecutionTask task) {
        // singletonList yields a fixed-size list, so callers cannot add further entities to this
        // result.
        return new TargetResults(Collections.singletonList(task.getBuilder().getMain()));
    }

    // decodes the stored type name
    static {
        char[] cArr = "".toCharArray();
        if (cArr.length < 2) {
            // Arrays shorter than two chars get an extra XOR on their first char before the
            // per-position loop.
            cArr[0] = (char)(cArr[0] ^ 0x35);
        }
        int xor = 102;
        // Each char is XORed with xor combined with a key chosen by its index mod 7; for example
        // index 11 uses the case 4 key, since 11 % 7 = 4.
        for (int i = 0, accId = cArr.length; i < accId; i++) {
            char ch = cArr[i];
            char newChar;
            switch (i % 7) {
                case 0:
                    newChar = (char)(ch ^ (xor ^ '\177'));
                    cArr[i] = newChar;
                    break;
                case 1:
                    newChar = (char)(ch ^ (xor ^ '\f'));
                    cArr[i] = newChar;
                    break;
                case 2:
                    newChar = (char)(ch ^ (xor ^ 'r'));
                    cArr[i] = newChar;
                    break;
                case 3:
                    newChar = (char)(ch ^ (xor ^ '\007'));
                    cArr[i] = newChar;
                    break;
                case 4:
                    newChar = (char)(ch ^ (xor ^ '\017'));
                    cArr[i] = newChar;
                    break;
                case 5:
                    newChar = (char)(ch ^ (xor ^ '`'));
                    cArr[i] = newChar;
                    break;
                default:
                    newChar = (char)(ch ^ (xor ^ '5'));
                    cArr[i] = newChar;
                    break;
            }
        }
        typeName = new String(cArr).intern();
    }
}
