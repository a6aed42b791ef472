/*
 * Changes the durability of the item held by the task's builder by a signed amount. The item is
 * wrapped in ItemDurability and adjusted, and a clone of the result is stored back on the builder.
 * The unclone stack is then pushed to the target through updateItem, using the builder's item
 * type. Three decoded strings from the static block name the effect in the super constructor.
 */
package net.jalrobex.mobs.impl.commons.effects.effects.internal;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.utils.ASManager;
import net.jalrobex.mobs.impl.utils.ItemDurability;

import org.bukkit.entity.LivingEntity;
import org.bukkit.plugin.java.JavaPlugin;

public class AddDurabilityCurrentItemEffect extends AdvancedEffect {

    private static final String[] strings;

    public AddDurabilityCurrentItemEffect(JavaPlugin plugin) {
        // Unlike its sibling effects, this constructor registers no argument types, although
        // executeEffect reads args[0].
        super(plugin, strings[2], strings[1], strings[0]);
    }

    @Override
    public boolean executeEffect(ExecutionTask task, LivingEntity target, String[] args) {
        // Parsed through ASManager.parseInt rather than Integer.parseInt.
        int durability = ASManager.parseInt(args[0]);

        ItemDurability itemDurability = new ItemDurability(task.getBuilder().getItem());
        // The signed value goes straight to handleDurabilityChange, so the choice between damaging
        // and repairing is made inside ItemDurability, not here as in AddDurabilityItemEffect.
        itemDurability.handleDurabilityChange(durability);

        // Set the item to the new item
        task.getBuilder().setItem(itemDurability.getItemStack().clone());

        // The builder keeps a clone while updateItem receives the ItemStack still held by
        // itemDurability, so later changes to one stack do not reach the other.
        updateItem(target, itemDurability.getItemStack(), task.getBuilder().getItemType());

        return true;
    }

    /**
     * Only one-character inputs are changed here, XORed with 113.
     */
    private static char[] prepareChars(String src) {
        char[] chars = src.toCharArray();

        if (chars.length < 2) {
            chars[0] ^= 113;
        }

        return chars;
    }

    // XOR-decodes a constant in place using a rotating seven-value key
    private static String decodeString(int key, char[] chars) {
        // Same array as the argument, so the XORs edit it in place.
        char[] clone = chars;
        int d = key;

        for (int i = 0, len = clone.length; i < len; i++) {
            // The constant is picked by i % 7; both position 3 and position 6 use 113 here.
            switch (i % 7) {
                case 0: {
                    clone[i] ^= d ^ 105;
                    break;
                }
                case 1: {
                    clone[i] ^= d ^ 27;
                    break;
                }
                case 2: {
                    clone[i] ^= d ^ 49;
                    break;
                }
                case 3: {
                    clone[i] ^= d ^ 113;
                    break;
                }
                case 4: {
                    clone[i] ^= d ^ 90;
                    break;
                }
                case 5: {
                    clone[i] ^= d ^ 24;
                    break;
                }
                default: {
                    clone[i] ^= d ^ 113;
                    break;
                }
            }
        }

        // Returns the interned copy of the rewritten characters.
        return new String(chars).intern();
    }

    static {
        final String[] s = new String[3];
        int i = 0;

        String s2 = "";
        int length = s2.length();
        // Two is only the first segment's length; each later length is the char after the previous
        // segment.
        int end = 2;
        int start = -1;

        do {
            // From start -1 and end 2, the call takes substring(0, 2) and leaves start at 2.
            s[i++] = decodeString(68, prepareChars(s2.substring(++start, start += end)));
            // Ends the loop at the string's end; otherwise the char at start becomes the next
            // segment length.
            if (start >= length) break;
            end = s2.charAt(start);
        } while (true);

        strings = s;
    }

}
