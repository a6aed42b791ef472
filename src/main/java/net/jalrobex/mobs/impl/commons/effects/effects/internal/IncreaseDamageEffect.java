/*
 * Raises the damage of the damage event behind an execution task by a percentage given as the
 * first argument. A static initializer fills a three-entry string table. It cuts a packed string
 * into length-prefixed chunks and passes each chunk through toChars and then decode. The
 * constructor hands three of those entries to AdvancedEffect.
 */
package net.jalrobex.mobs.impl.commons.effects.effects.internal;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class IncreaseDamageEffect extends AdvancedEffect {

    /**
     * Filled once by the static block; the constructor reads its entries in the order 2, 0, 1.
     */
    private static final String[] increaseDamageStrings;

    static {
        // The packed block holds length-prefixed chunks, each decoded separately
        String[] decoded = new String[3];
        int index = 0;
        String packed = "";
        int length = "".length();
        char chunkLength = '\u001D';
        // Starts at -1 so the increment at the top of the loop lands on index 0; later increments
        // step over each chunk's length character.
        int position = -1;
        while (true) {
            position++;
            decoded[index++] = IncreaseDamageEffect.decode(117,
                    IncreaseDamageEffect.toChars(packed.substring(position, position + chunkLength)));
            // Moves past the chunk just read; if any text remains, the character now at position
            // is the next chunk's length.
            if ((position += chunkLength) >= length) {
                break;
            }
            chunkLength = packed.charAt(position);
        }
        increaseDamageStrings = decoded;
    }

    public IncreaseDamageEffect(final JavaPlugin plugin) {
        super(plugin, increaseDamageStrings[2], increaseDamageStrings[0], increaseDamageStrings[1]);
    }

    @Override
    public boolean executeEffect(final ExecutionTask executionTask, final LivingEntity livingEntity, final String[] args) {
        // The cast assumes the builder's event is an EntityDamageEvent; any other event type
        // throws ClassCastException.
        final EntityDamageEvent entityDamageEvent = (EntityDamageEvent) executionTask.getBuilder().getEvent();
        final double damage = entityDamageEvent.getDamage();
        // args[0] is a percentage added on top of the current damage: damage 10 with "50" becomes
        // 10 + 10 * 0.5 = 15, and "-100" gives 0. A non-numeric argument throws
        // NumberFormatException, and an empty args array throws ArrayIndexOutOfBoundsException.
        entityDamageEvent.setDamage(damage + damage * (Double.parseDouble(args[0]) / 100.0));
        return true;
    }

    // Single-character chunks get an extra mask on their only character
    private static char[] toChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x7a;
        }
        return chars;
    }

    // XORs every character with the key and a position-dependent mask
    private static String decode(int key, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 34;
                    break;
                case 1:
                    mask = 49;
                    break;
                case 2:
                    mask = 25;
                    break;
                case 3:
                    mask = 55;
                    break;
                case 4:
                    mask = 29;
                    break;
                case 5:
                    mask = 38;
                    break;
                default:
                    mask = 122;
                    break;
            }
            // Each character becomes chars[i] ^ (key ^ mask), with mask chosen by i % 7; XOR is
            // its own inverse, so applying the same step again restores the input.
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        // intern returns the pooled instance, so equal decoded strings share one object.
        return new String(chars).intern();
    }
}
