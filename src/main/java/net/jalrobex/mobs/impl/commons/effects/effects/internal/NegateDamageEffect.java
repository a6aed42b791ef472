/*
 * Lowers the damage of the current damage event by a whole amount read from the first argument,
 * and never lets the result fall below zero. A table of three strings is filled once when the
 * class loads, by passing packed text through toChars and then decode. The constructor hands those
 * strings to the superclass in the order 1, 0, 2.
 */
package net.jalrobex.mobs.impl.commons.effects.effects.internal;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.utils.ASManager;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class NegateDamageEffect extends AdvancedEffect {
    private static final String[] STRINGS;

    static {
        String[] decoded = new String[3];
        int index = 0;
        String encoded = "";
        int length = "".length();
        char partLength = '#';
        int offset = -1;
        // Each pass cuts one part and decodes it. The first part's length is the initial
        // partLength value, and each later length is the char that follows the previous part.
        // offset is pre-incremented so it steps over that length char, and the loop ends once
        // offset reaches the text's end.
        while (true) {
            offset++;
            decoded[index++] = decode(59, toChars(encoded.substring(offset, offset + partLength)));
            if ((offset += partLength) >= length) {
                break;
            }
            partLength = encoded.charAt(offset);
        }
        STRINGS = decoded;
    }

    public NegateDamageEffect(JavaPlugin plugin) {
        super(plugin, STRINGS[1], STRINGS[0], STRINGS[2]);
    }

    @Override
    public boolean executeEffect(ExecutionTask task, LivingEntity entity, String[] args) {
        // The task's event must be an EntityDamageEvent, since any other event type makes this
        // cast throw ClassCastException.
        EntityDamageEvent event = (EntityDamageEvent) task.getBuilder().getEvent();
        double damage = event.getDamage() - ASManager.parseInt(args[0]);
        // Clamps at zero: a damage of 7.5 with argument 3 becomes 4.5, while argument 10 gives
        // -2.5, which is set to 0.
        event.setDamage(Math.max(damage, 0));
        return true;
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x3c;
        }
        return chars;
    }

    private static String decode(int key, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            // The mask repeats every seven chars, so index 8 uses the same mask as index 1. Each
            // char is XORed with key XOR mask.
            switch (i % 7) {
                case 0:
                    mask = 94;
                    break;
                case 1:
                    mask = 50;
                    break;
                case 2:
                    mask = 31;
                    break;
                case 3:
                    mask = 105;
                    break;
                case 4:
                    mask = 41;
                    break;
                case 5:
                    mask = 68;
                    break;
                default:
                    mask = 60;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
