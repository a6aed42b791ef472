/*
 * Wears down every piece of armor an entity has on by a fixed durability amount. executeEffect
 * reads the amount from the first argument and wraps each equipped stack from
 * ArmorType.getArmorContents in an ItemDurability. It then damages the stack and puts it back into
 * its armor slot. The three strings handed to the AdvancedEffect constructor come from
 * effectStrings, which the static initializer fills when the class is loaded, before any instance
 * can exist.
 */
package net.jalrobex.mobs.impl.commons.effects.effects.internal;

import net.jalrobex.mobs.impl.commons.armorutils.ArmorType;
import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.utils.ASManager;
import net.jalrobex.mobs.impl.utils.ItemDurability;

import org.bukkit.entity.LivingEntity;
import org.bukkit.plugin.java.JavaPlugin;

public class DamageArmorEffect extends AdvancedEffect {
    public DamageArmorEffect(JavaPlugin plugin) {
        super(plugin, effectStrings[0], effectStrings[2], effectStrings[1]);
        addArgument(0, Integer.class);
    }

    @Override
    public boolean executeEffect(ExecutionTask executionTask, LivingEntity livingEntity, String[] args) {
        // The amount is cast to short at the damage call, so values above 32767 wrap around; for
        // example 70000 becomes 70000 - 65536 = 4464.
        int damageAmount = ASManager.parseInt(args[0]);

        ArmorType.getArmorContents(livingEntity).forEach((armorType, itemStack) -> {
            ItemDurability itemDurability = new ItemDurability(itemStack);
            itemDurability.damageItem((short) damageAmount);
            // The damaged stack is written back into the same armor slot it was read from.
            ArmorType.setArmorItem(livingEntity, itemStack, armorType);
        });

        // Returns true even when the entity wears no armor and the loop body never runs.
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
        partLength = 12;
        int offset;
        offset = -1;
        while (true) {
            // offset starts at -1 so that this step lands on 0 for the first part; on later passes
            // it steps over the char that held the part's length.
            offset = (offset + 1);
            String part;
            part = decryptString(86, toCharBuffer(encoded.substring(offset, (offset + partLength))));
            strings[index++] = part;
            if ((offset += partLength) >= encodedLength) {
                break;
            }
            // The char right after a part gives the next part's length; a 12-char first part fills
            // 0..11, its successor's length sits at 12, and that part starts at 13.
            partLength = encoded.charAt(offset);
        }
        effectStrings = strings;
    }


    private static char[] toCharBuffer(String string) {
        char[] ca = string.toCharArray();
        if (ca.length < 2)
            ca[0] ^= ']';
        return ca;
    }

    /**
     * Each char is XORed with key XOR the table entry at i % 7, so the mask repeats every seven
     * chars; the result is interned.
     */
    private static String decryptString(int key, char[] data) {
        for (int i = 0, len = data.length; len > i; i++)
            data[i] ^= key ^ new int[] {41, 12, 120, 92, 82, 121, 93}[i % 7];
        return new String(data).intern();
    }

}
