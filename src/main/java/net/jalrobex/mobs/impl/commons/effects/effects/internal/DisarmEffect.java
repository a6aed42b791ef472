/*
 * Takes the item out of an entity's main hand and relocates it. If the held stack passes
 * ASManager.isValid, the hand is set to air. A player may get the item back in another empty
 * inventory slot, while any other entity has it dropped at its location. Which path a player takes
 * also depends on a mode code read from ApplyPotionEffect.
 */
package net.jalrobex.mobs.impl.commons.effects.effects.internal;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.utils.ASManager;

import org.bukkit.Material;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class DisarmEffect extends AdvancedEffect {
    public DisarmEffect(JavaPlugin plugin) {
        super(plugin, effectStrings[2], effectStrings[1], effectStrings[0]);
    }

    @Override
    public boolean executeEffect(ExecutionTask executionTask, LivingEntity entity, String[] args) {
        // Read before any equipment change. With mode 0 a player's item goes to one place only,
        // another slot or the ground, and the method returns at the end of the player branch.
        int mode = ApplyPotionEffect.getModeCode();

        ItemStack mainHand = entity.getEquipment().getItemInMainHand();

        // Returns false without touching equipment when the held stack is rejected.
        if (!ASManager.isValid(mainHand)) return false;

        // clear the main hand, then move the item to another empty slot of a player or drop it
        entity.getEquipment().setItemInMainHand(new ItemStack(Material.AIR));

        if (entity instanceof Player) {
            Player p = (Player) entity;
            // The held slot is excluded because it was just cleared; -1 means no other empty slot
            // exists.
            int slot = ASManager.getEmptySlotOtherThan(p.getInventory().getHeldItemSlot(), p);
            if (slot != -1) {
                ASManager.giveItemAtSlot(p, mainHand, slot);
                if (mode != 0) ASManager.dropItem(entity.getLocation(), mainHand);
            } else {
                // With no free slot the item goes to the ground instead.
                ASManager.dropItem(entity.getLocation(), mainHand);
            }
            if (mode == 0) return true;
        }

        // Non-players come straight here; mainHand still refers to the stack read before the hand
        // was cleared.
        ASManager.dropItem(entity.getLocation(), mainHand);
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
        partLength = 2;
        int offset;
        offset = -1;
        while (true) {
            // The first pass starts at 0, and later passes skip the length char between parts.
            offset = (offset + 1);
            String part;
            part = decryptString(1, toCharBuffer(encoded.substring(offset, (offset + partLength))));
            strings[index++] = part;
            if ((offset += partLength) >= encodedLength) {
                break;
            }
            // The char at the current offset gives the next part's length.
            partLength = encoded.charAt(offset);
        }
        effectStrings = strings;
    }


    private static char[] toCharBuffer(String string) {
        char[] ca = string.toCharArray();
        if (ca.length < 2)
            ca[0] ^= 18;
        return ca;
    }

    /**
     * Each char is XORed with key XOR the table entry at i % 7, so the mask repeats every seven
     * chars; the result is interned.
     */
    private static String decryptString(int key, char[] data) {
        for (int i = 0, len = data.length; len > i; i++)
            data[i] ^= key ^ new int[] {38, 88, 28, 77, 68, 55, 18}[i % 7];
        return new String(data).intern();
    }

}
