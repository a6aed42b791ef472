/*
 * Adjusts the durability of the builder's item and, only when the triggering event is a
 * BlockBreakEvent, writes the result back to the target. A negative argument damages the item, and
 * a zero or positive argument repairs it. The write-back first calls ASManager.setByMatching with
 * the builder's item and the changed stack, then calls updateItem with the builder's item type.
 * The constructor uses decoded strings 1, 0 and 2.
 */
package net.jalrobex.mobs.impl.commons.effects.effects.internal;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.utils.ASManager;
import net.jalrobex.mobs.impl.utils.ItemDurability;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class AddDurabilityItemEffect extends AdvancedEffect {

    private static final String[] strings;

    public AddDurabilityItemEffect(JavaPlugin plugin) {
        super(plugin, strings[1], strings[0], strings[2]);
    }

    @Override
    public boolean executeEffect(ExecutionTask task, LivingEntity target, String[] args) {
        // This reads ApplyPotionEffect.getMode, not the getModeCode used by AddDurabilityEffect,
        // and the heal below is taken when the value equals 0 rather than when it is nonzero.
        int flag = ApplyPotionEffect.getMode();
        int durability = ASManager.parseInt(args[0]);

        ItemDurability itemDurability = new ItemDurability(task.getBuilder().getItem());
        // For durability -3, damageItem(3) runs, followed by healItem(3) only when flag is 0. Zero
        // and positive values go to the else branch.
        if (durability < 0) {
            // Casting to short wraps values outside the short range, as in the armor effect.
            itemDurability.damageItem((short) -durability);
            if (flag == 0) {
                itemDurability.healItem((short) -durability);
            }
        } else {
            itemDurability.healItem((short) durability);
        }

        // For any other event type, this method writes nothing back to the target.
        if (task.getBuilder().getEvent() instanceof BlockBreakEvent) {
            // The builder's item is passed as the first argument and the changed stack as the
            // second, together with the target.
            ASManager.setByMatching(
                task.getBuilder().getItem(),
                itemDurability.getItemStack(),
                target
            );

            updateItem(
                target,
                itemDurability.getItemStack(),
                task.getBuilder().getItemType()
            );
        }

        // Reports success for every event type, including those where nothing was written back.
        return true;
    }

    private static char[] prepareChars(String src) {
        char[] chars = src.toCharArray();

        if (chars.length < 2) {
            // Only a one-character input is XORed here, with 97.
            chars[0] ^= 97;
        }

        return chars;
    }

    // XOR-decodes a constant in place using a rotating seven-value key
    private static String decodeString(int key, char[] chars) {
        // An alias of chars, not a copy.
        char[] clone = chars;
        int d = key;

        for (int i = 0, len = clone.length; i < len; i++) {
            // Each constant covers every seventh position; for example, i = 11 gives case 4 and
            // key ^ 102.
            switch (i % 7) {
                case 0: {
                    clone[i] ^= d ^ 92;
                    break;
                }
                case 1: {
                    clone[i] ^= d ^ 14;
                    break;
                }
                case 2: {
                    clone[i] ^= d ^ 121;
                    break;
                }
                case 3: {
                    clone[i] ^= d ^ 85;
                    break;
                }
                case 4: {
                    clone[i] ^= d ^ 102;
                    break;
                }
                case 5: {
                    clone[i] ^= d ^ 35;
                    break;
                }
                default: {
                    clone[i] ^= d ^ 97;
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
        // First segment length; later ones are read from the char after each segment.
        int end = 11;
        int start = -1;

        do {
            // From -1 with 11, this takes substring(0, 11) and leaves start at 11.
            s[i++] = decodeString(47, prepareChars(s2.substring(++start, start += end)));
            // Stops once start reaches the length; otherwise the next char is read as the next
            // length.
            if (start >= length) break;
            end = s2.charAt(start);
        } while (true);

        strings = s;
    }

}
