/*
 * Returns the builder's victim as the single target. It also holds a static effects array that
 * other targets read, and TrenchTarget and VeinTarget change their block rules when it is
 * non-null.
 */
package net.jalrobex.mobs.impl.commons.effects.mechanics.targets.internal;

import java.util.Collections;

import lombok.Getter;
import lombok.Setter;
import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.commons.effects.mechanics.targets.TargetResults;
import net.jalrobex.mobs.impl.commons.effects.mechanics.targets.TargetType;

public class VictimTarget extends TargetType {

    /**
     * Shared global state read by other target types; null means no effects are set, and Lombok
     * adds the static getter and setter.
     */
    @Getter @Setter private static AdvancedEffect[] effects = null;

    /**
     * Decoded once when the class loads and passed to the constructor as the target name.
     */
    private static final String name = decode(72, toChars(""));

    public VictimTarget() {super(name);}


    @Override
    public TargetResults getTargets(String abilityName, String arg, ExecutionTask task) {
        return new TargetResults(Collections.singletonList(task.getBuilder().getVictim()));
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x7f;
        }
        return chars;
    }

    /**
     * Same scheme as in VeinTarget, with its own masks; with key 72, index 0 uses 72 ^ 65 = 9.
     */
    private static String decode(int key, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 65;
                    break;
                case 1:
                    mask = 56;
                    break;
                case 2:
                    mask = 29;
                    break;
                case 3:
                    mask = 121;
                    break;
                case 4:
                    mask = 88;
                    break;
                case 5:
                    mask = 20;
                    break;
                default:
                    mask = 127;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
