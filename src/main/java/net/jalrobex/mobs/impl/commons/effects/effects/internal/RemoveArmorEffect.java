/*
 * Strips one armor slot from a target living entity and hands back what was there. The configured
 * slot name picks the slot, and the piece in it is replaced with air. The armor-wear trigger is
 * told of the change, and any valid item goes to the player or onto the ground. The constructor
 * registers one ArmorType argument at index 0, which executeEffect reads as arguments[0]. The
 * static block fills effectNames before any constructor can run, so the names handed to the
 * superclass are ready.
 */
package net.jalrobex.mobs.impl.commons.effects.effects.internal;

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

public class RemoveArmorEffect extends AdvancedEffect {

    public RemoveArmorEffect(JavaPlugin plugin) {
        // Passes effectNames entries to the superclass in the order 0, 2, 1.
        super(plugin, effectNames[0], effectNames[2], effectNames[1]);
        addArgument(0, ArmorType.class);
    }

    @Override
    public boolean executeEffect(ExecutionTask effectTask, LivingEntity target, String[] arguments) {
        // Read once per call: with mode code 0 a player only gets the item back, and any other
        // code also sends it to dropItem.
        boolean normalFlow = ApplyPotionEffect.getModeCode() == 0;
        // Upper-casing lets "helmet" or "Helmet" match HELMET; a name with no matching constant
        // makes valueOf throw IllegalArgumentException before any slot is touched.
        ArmorType armorType = ArmorType.valueOf(arguments[0].toUpperCase());
        ItemStack oldItem = null;
        EntityEquipment entityEquipment = target.getEquipment();
        switch (armorType) {
            case HELMET: {
                oldItem = entityEquipment.getHelmet();
                // The old stack is already held in oldItem, so overwriting the slot with air does
                // not lose it.
                entityEquipment.setHelmet(new ItemStack(Material.AIR));
                break;
            }
            case CHESTPLATE: {
                oldItem = entityEquipment.getChestplate();
                entityEquipment.setChestplate(new ItemStack(Material.AIR));
                break;
            }
            case LEGGINGS: {
                oldItem = entityEquipment.getLeggings();
                entityEquipment.setLeggings(new ItemStack(Material.AIR));
                break;
            }
            case BOOTS: {
                oldItem = entityEquipment.getBoots();
                entityEquipment.setBoots(new ItemStack(Material.AIR));
                break;
            }
        }
        // Runs before the item is handed out, with air as the new piece, and is reached even when
        // oldItem is null.
        ArmorWearTrigger.getArmorWearTrigger().updateWornArmor(target, oldItem, new ItemStack(Material.AIR), armorType);
        // Stacks that ASManager.isValid rejects, such as an empty slot, are neither given nor
        // dropped.
        if (ASManager.isValid(oldItem)) {
            if (target instanceof Player) {
                Player player = (Player) target;
                ASManager.giveItem(player, oldItem);
                if (normalFlow) return true;
            }
            // Non-player targets always reach this drop; players reach it only when the mode code
            // is not 0.
            ASManager.dropItem(target.getLocation(), oldItem);
        }
        return true;
    }

    /**
     * Filled once by the static block; the constructor picks entries by index.
     */
    private static final String[] effectNames;

    // Decodes the packed effect name strings; each part's length is stored before it.
    static {
        String[] names = new String[3];
        int index = 0;
        String encoded = "";
        int length = ""
                .length();
        char partLength = '\f';
        int position = -1;
        while (true) {
            position++;
            String part = decodeString(33, prepareChars(encoded.substring(position, position + partLength)));
            names[index++] = part;
            if ((position += partLength) >= length) {
                break;
            }
            partLength = encoded.charAt(position);
        }
        effectNames = names;
    }

    /**
     * Parts of one char get an extra XOR before decodeString; longer parts pass through unchanged.
     */
    private static char[] prepareChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x2d;
        }
        return chars;
    }

    /**
     * Each char is XORed with key XOR a mask chosen by its index modulo 7, so the mask pattern
     * repeats every seven chars; the result is interned.
     */
    private static String decodeString(int key, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 6;
                    break;
                case 1:
                    mask = 105;
                    break;
                case 2:
                    mask = 29;
                    break;
                case 3:
                    mask = 85;
                    break;
                case 4:
                    mask = 56;
                    break;
                case 5:
                    mask = 26;
                    break;
                default:
                    mask = 45;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

}
