/*
 * Applies one durability change to each armor piece the target is wearing.
 * ArmorType.getArmorContents supplies each slot type with its ItemStack. Each stack is wrapped in
 * ItemDurability, damaged or repaired, and written back to its slot with ArmorType.setArmorItem.
 * Player targets then get updateInventory so their client shows the changed armor.
 */
package net.jalrobex.mobs.impl.commons.effects.effects.internal;

import net.jalrobex.mobs.impl.commons.armorutils.ArmorType;
import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.utils.ASManager;
import net.jalrobex.mobs.impl.utils.ItemDurability;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class AddDurabilityEffect extends AdvancedEffect {

    private static final String[] strings;

    public AddDurabilityEffect(JavaPlugin plugin) {
        // Passes decoded strings 0, 2 and 1 and declares no argument types, although executeEffect
        // reads args[0].
        super(plugin, strings[0], strings[2], strings[1]);
    }

    @Override
    public boolean executeEffect(ExecutionTask task, LivingEntity target, String[] args) {
        // Parsed once outside the lambda, so every armor piece gets the same amount; the lambda
        // can capture it only because it is effectively final.
        int amount = ASManager.parseInt(args[0]);

        ArmorType.getArmorContents(target).forEach((type, itemStack) -> {
            ItemDurability itemDurability = new ItemDurability(itemStack);
            // The mode is re-read for every piece. For amount -5, damageItem(5) runs, and
            // healItem(5) follows only when this code is nonzero.
            int modeCode = ApplyPotionEffect.getModeCode();
            if (amount < 0) {
                // The cast to short wraps values outside short range; for example, -70000 is
                // negated to 70000, which becomes 4464.
                itemDurability.damageItem((short) -amount);
                if (modeCode != 0) {
                    itemDurability.healItem((short) -amount);
                }
            } else {
                // Zero also lands here and calls healItem(0).
                itemDurability.healItem((short) amount);
            }

            // Each piece is written back under the same slot type it was read from.
            ArmorType.setArmorItem(target, itemDurability.getItemStack(), type);
        });

        // Non-player living entities skip the inventory resend.
        if (target instanceof Player) {
            ((Player) target).updateInventory();
        }

        return true;
    }

    private static char[] prepareChars(String src) {
        char[] chars = src.toCharArray();

        if (chars.length < 2) {
            // XORs a lone character with 31; longer inputs are returned unchanged.
            chars[0] ^= 31;
        }

        return chars;
    }

    // XOR-decodes a constant in place using a rotating seven-value key
    private static String decodeString(int key, char[] chars) {
        // Holds the same array as chars, so the loop's XORs are visible when the String is built.
        char[] clone = chars;
        int d = key;

        for (int i = 0, len = clone.length; i < len; i++) {
            // Positions 0, 7 and 14 share key ^ 107, and position 13 (13 % 7 = 6) uses key ^ 31.
            switch (i % 7) {
                case 0: {
                    clone[i] ^= d ^ 107;
                    break;
                }
                case 1: {
                    clone[i] ^= d ^ 5;
                    break;
                }
                case 2: {
                    clone[i] ^= d ^ 50;
                    break;
                }
                case 3: {
                    clone[i] ^= d ^ 106;
                    break;
                }
                case 4: {
                    clone[i] ^= d ^ 74;
                    break;
                }
                case 5: {
                    clone[i] ^= d ^ 98;
                    break;
                }
                default: {
                    clone[i] ^= d ^ 31;
                    break;
                }
            }
        }

        return new String(chars).intern();
    }

    static {
        final String[] s = new String[3];
        int i = 0;

        String s2 = "";
        int length = s2.length();
        // First segment length; the following lengths are taken from chars within the data itself.
        int end = 14;
        int start = -1;

        do {
            // From -1 with 14, this yields substring(0, 14) and leaves start at 14.
            s[i++] = decodeString(33, prepareChars(s2.substring(++start, start += end)));
            if (start >= length) break;
            end = s2.charAt(start);
        } while (true);

        strings = s;
    }

}
