/*
 * Removes a number of copies of the effect's item from a player's inventory. The item comes from
 * the execution task's builder, not from the arguments, and ASManager.removeItems does the removal
 * on the player's inventory. Non-player entities are refused with false. The AdvancedEffect
 * constructor receives effectStrings in the order 1, 2, 0.
 */
package net.jalrobex.mobs.impl.commons.effects.effects.internal;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.utils.ASManager;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class DeleteItemEffect extends AdvancedEffect {
    public DeleteItemEffect(JavaPlugin plugin) {
        super(plugin, effectStrings[1], effectStrings[2], effectStrings[0]);
        addArgument(0, Integer.class);
    }

    @Override
    public boolean executeEffect(ExecutionTask executionTask, LivingEntity livingEntity, String[] args) {
        // Only players have an inventory to remove from, so any other entity makes the effect
        // fail.
        if (!(livingEntity instanceof Player)) return false;

        ItemStack item = executionTask.getBuilder().getItem();
        // With no arguments one item is removed; otherwise args[0] is parsed, with 1 also passed
        // as the second argument to ASManager.parseInt.
        int amount = args.length > 0 ? ASManager.parseInt(args[0], 1) : 1;

        ASManager.removeItems(((Player)livingEntity).getInventory(), item, amount);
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
        partLength = 11;
        int offset;
        offset = -1;
        while (true) {
            // The increment moves past the length char, or onto 0 for the first part.
            offset = (offset + 1);
            String part;
            part = decryptString(43, toCharBuffer(encoded.substring(offset, (offset + partLength))));
            strings[index++] = part;
            // Stops once the offset reaches or passes the end; otherwise the char here carries the
            // next part's length.
            if ((offset += partLength) >= encodedLength) {
                break;
            }
            partLength = encoded.charAt(offset);
        }
        effectStrings = strings;
    }


    private static char[] toCharBuffer(String string) {
        char[] ca = string.toCharArray();
        // Single-char parts get an extra XOR with a class constant.
        if (ca.length < 2)
            ca[0] ^= '\r';
        return ca;
    }

    /**
     * The key is combined with a table entry chosen by i % 7, so the mask cycles every seven
     * chars.
     */
    private static String decryptString(int key, char[] data) {
        for (int i = 0, len = data.length; len > i; i++)
            data[i] ^= key ^ new int[] {106, 45, 7, 58, 44, 115, 13}[i % 7];
        return new String(data).intern();
    }

}
