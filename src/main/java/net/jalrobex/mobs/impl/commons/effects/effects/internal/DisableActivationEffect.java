/*
 * Temporarily blocks one kind of ability for the target entity. executeEffect normalizes the type
 * name from the first argument, parses a length from the second and records both in
 * ActionExecution against the entity's UUID. The block therefore follows the entity rather than
 * this effect instance. The constructor registers no argument types, so both arguments are read
 * directly from args.
 */
package net.jalrobex.mobs.impl.commons.effects.effects.internal;

import java.util.Locale;

import net.jalrobex.mobs.impl.commons.effects.actions.ActionExecution;
import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.utils.ASManager;

import org.bukkit.entity.LivingEntity;
import org.bukkit.plugin.java.JavaPlugin;

public class DisableActivationEffect extends AdvancedEffect {
    public DisableActivationEffect(JavaPlugin plugin) {
        super(plugin, effectStrings[2], effectStrings[1], effectStrings[0]);
    }

    @Override
    public boolean executeEffect(ExecutionTask executionTask, LivingEntity livingEntity, String[] args) {
        // Precondition: at least two arguments. Lowercasing with Locale.ROOT gives the same key on
        // every server locale, so a type containing "I" never turns into a dotless-i form under a
        // Turkish locale.
        String type = args[0].toLowerCase(Locale.ROOT);
        // The length is passed on unchanged, so its unit is whatever
        // ActionExecution.addDisabledAbility expects.
        int length = ASManager.parseInt(args[1]);

        ActionExecution.addDisabledAbility(livingEntity.getUniqueId(), type, length);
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
        partLength = 19;
        int offset;
        offset = -1;
        while (true) {
            // The first pass lands on 0; later passes step over the length char between parts.
            offset = (offset + 1);
            String part;
            part = decryptString(6, toCharBuffer(encoded.substring(offset, (offset + partLength))));
            strings[index++] = part;
            if ((offset += partLength) >= encodedLength) {
                break;
            }
            // The char after each part gives the length of the next one.
            partLength = encoded.charAt(offset);
        }
        effectStrings = strings;
    }


    private static char[] toCharBuffer(String string) {
        char[] ca = string.toCharArray();
        if (ca.length < 2)
            ca[0] ^= '"';
        return ca;
    }

    /**
     * Each char is XORed with key XOR the table entry at i % 7, so the mask repeats every seven
     * chars; the result is interned.
     */
    private static String decryptString(int key, char[] data) {
        for (int i = 0, len = data.length; len > i; i++)
            data[i] ^= key ^ new int[] {31, 72, 111, 68, 114, 43, 34}[i % 7];
        return new String(data).intern();
    }

}
