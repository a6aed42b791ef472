/*
 * Shrinks the damage of the event that triggered the current execution by a percentage.
 * executeEffect takes the event from the execution task's builder, treats it as an
 * EntityDamageEvent and replaces its damage with the reduced value. The constructor passes three
 * decoded effectStrings to AdvancedEffect and registers argument 0 with type Double.
 */
package net.jalrobex.mobs.impl.commons.effects.effects.internal;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class DecreaseDamageEffect extends AdvancedEffect {
    public DecreaseDamageEffect(JavaPlugin plugin) {
        super(plugin, effectStrings[0], effectStrings[2], effectStrings[1]);
        addArgument(0, Double.class);
    }

    @Override
    public boolean executeEffect(ExecutionTask executionTask, LivingEntity entity, String[] args) {
        // Precondition: the builder's event must be an EntityDamageEvent, or this cast throws
        // ClassCastException.
        EntityDamageEvent event = (EntityDamageEvent) executionTask.getBuilder().getEvent();
        double damage = event.getDamage();
        // The argument is a percentage: 25 gives 0.25, so 8 damage becomes 8 - 2 = 6; above 100
        // the result goes negative (150 turns 8 into -4), a negative percentage raises the damage,
        // and non-numeric text throws NumberFormatException.
        double damageReduction = Double.parseDouble(args[0]) / 100D;
        event.setDamage(damage - (damage * damageReduction));
        return true;
    }

    private static final String[] effectStrings;

    // decodes the length-prefixed encrypted strings
    static {
        String[] strings = new String[3];
        int index = 0;
        String encoded;
        encoded = "";
        int encodedLength;
        encodedLength = encoded.length();
        int partLength;
        partLength = 15;
        int offset;
        offset = -1;
        while (true) {
            // The first pass starts at 0, and each later pass skips the length char that ends the
            // previous part.
            offset = (offset + 1);
            String part;
            part = decryptString(57, toCharBuffer(encoded.substring(offset, (offset + partLength))));
            strings[index++] = part;
            if ((offset += partLength) >= encodedLength) {
                break;
            }
            // The next part's length is read from the char code at the current offset.
            partLength = encoded.charAt(offset);
        }
        effectStrings = strings;
    }


    private static char[] toCharBuffer(String string) {
        char[] ca = string.toCharArray();
        // A part of a single char gets one extra XOR with a class constant before decryptString
        // runs.
        if (ca.length < 2)
            ca[0] ^= 3;
        return ca;
    }

    /**
     * XORs every char with key combined with a 7-entry table indexed by i % 7, then interns the
     * string.
     */
    private static String decryptString(int key, char[] data) {
        for (int i = 0, len = data.length; len > i; i++)
            data[i] ^= key ^ new int[] {64, 37, 51, 119, 121, 27, 3}[i % 7];
        return new String(data).intern();
    }

}
