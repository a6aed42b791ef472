/*
 * Empties armor slots of a target living entity by one random roll, then returns the removed piece
 * to a player or drops it on the ground. A branch state read from ApplyPotionEffect at the start
 * of each call decides two things. It sets whether the roll clears one slot or every slot from the
 * chosen one down to boots. It also sets whether a player's returned item is dropped as well. No
 * argument is registered, so arguments is never read.
 */
package net.jalrobex.mobs.impl.commons.effects.effects.internal;

import java.util.concurrent.ThreadLocalRandom;

import net.jalrobex.mobs.impl.commons.armorutils.ArmorType;
import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.commons.effects.mechanics.triggers.internal.ArmorWearTrigger;
import net.jalrobex.mobs.impl.utils.ASManager;

import org.bukkit.Material;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class RemoveRandomArmorEffect extends AdvancedEffect {

    public RemoveRandomArmorEffect(JavaPlugin plugin) {
        super(plugin, effectNames[0], effectNames[1], effectNames[2]);
    }

    @Override
    public boolean executeEffect(ExecutionTask effectTask, LivingEntity target, String[] arguments) {
        // Non-zero means a single slot: the labeled block is left after the first check that
        // passes. Zero lets every later check run too.
        int branchState = ApplyPotionEffect.getBranchState();
        // nextDouble lies in [0, 1), and each quarter picks a slot: 0.1 gives helmet, 0.4
        // chestplate, 0.6 leggings, 0.9 boots.
        double random = ThreadLocalRandom.current().nextDouble();
        EntityEquipment entityEquipment = target.getEquipment();
        ItemStack removedItem;
        slotSelection: {
            // With branchState 0 and a roll of 0.2, this and every later check pass, so all four
            // slots are emptied and removedItem ends as the boots.
            if (random <= .25d) {
                removedItem = entityEquipment.getHelmet();
                entityEquipment.setHelmet(new ItemStack(Material.AIR));
                if (branchState != 0) {
                    break slotSelection;
                }
            }
            if (random <= .5d) {
                removedItem = entityEquipment.getChestplate();
                entityEquipment.setChestplate(new ItemStack(Material.AIR));
                if (branchState != 0) {
                    break slotSelection;
                }
            }
            if (random <= .75d) {
                removedItem = entityEquipment.getLeggings();
                entityEquipment.setLeggings(new ItemStack(Material.AIR));
                if (branchState != 0) {
                    break slotSelection;
                }
            }
            // Reached when the roll is above 0.75, or whenever branchState is 0; either way the
            // boots are cleared.
            removedItem = entityEquipment.getBoots();
            entityEquipment.setBoots(new ItemStack(Material.AIR));
        }
        // The slot chosen by the roll is not kept, so ArmorType.matchType derives it from the
        // removed stack; a null stack skips the trigger.
        if (removedItem != null) {
            ArmorWearTrigger.getArmorWearTrigger().updateWornArmor(target, removedItem, new ItemStack(Material.AIR), ArmorType.matchType(removedItem));
        }
        // Only the stack held in removedItem here is given or dropped, which with branchState 0 is
        // always the boots.
        if (ASManager.isValid(removedItem)) {
            if (target instanceof Player) {
                Player player = (Player) target;
                ASManager.giveItem(player, removedItem);
                // With a non-zero branch state the player keeps the given item and nothing is
                // dropped.
                if (branchState != 0) return true;
            }
            // Non-player targets always reach this drop; players reach it only when branchState is
            // 0.
            ASManager.dropItem(target.getLocation(), removedItem);
        }
        return true;
    }

    /**
     * Filled once by the static block; the constructor passes entries 0, 1, 2 to the superclass in
     * that order.
     */
    private static final String[] effectNames;

    // Decodes the packed effect name strings; each part's length is stored before it.
    static {
        String[] names = new String[3];
        int index = 0;
        String encoded = "";
        int length = "".length();
        char partLength = '\u0013';
        int position = -1;
        while (true) {
            position++;
            String part = decodeString(120, prepareChars(encoded.substring(position, position + partLength)));
            names[index++] = part;
            if ((position += partLength) >= length) {
                break;
            }
            partLength = encoded.charAt(position);
        }
        effectNames = names;
    }

    /**
     * Parts of one char get an extra XOR with 1 before decodeString; longer parts pass through
     * unchanged.
     */
    private static char[] prepareChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 1;
        }
        return chars;
    }

    /**
     * Each char is XORed with key XOR a mask chosen by its index modulo 7, so the masks repeat
     * every seven chars; the result is interned.
     */
    private static String decodeString(int key, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 111;
                    break;
                case 1:
                    mask = 109;
                    break;
                case 2:
                    mask = 73;
                    break;
                case 3:
                    mask = 82;
                    break;
                case 4:
                    mask = 92;
                    break;
                case 5:
                    mask = 46;
                    break;
                default:
                    mask = 1;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

}
