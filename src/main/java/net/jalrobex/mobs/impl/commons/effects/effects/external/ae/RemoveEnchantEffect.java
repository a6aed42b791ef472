/*
 * Removes the enchantment named by the first argument from the builder's item and writes the
 * result back to the entity. A name that VanillaEnchants resolves is removed through ItemMeta.
 * AEAPI removal runs for unresolved names, and also for resolved ones when RemoveSoulsEffect's
 * shared flag is disabled. False is returned only when AEAPI is consulted and does not know the
 * name. Every other path updates the entity and returns true. Finally, if this instance's state
 * array is null, the shared flag is set again.
 */
package net.jalrobex.mobs.impl.commons.effects.effects.external.ae;

import net.jalrobex.ae.api.AEAPI;
import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.utils.VanillaEnchants;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class RemoveEnchantEffect extends AdvancedEffect {
    public RemoveEnchantEffect(JavaPlugin plugin) {
        super(plugin, strings[0]
                , strings[2]
                , strings[1]);
    }

    @Override
    public boolean executeEffect(ExecutionTask task, LivingEntity entity, String[] args) {

        // Read before any work, so the final write uses the value seen here even if the flag
        // changes during updateItem.
        boolean isStatic = RemoveSoulsEffect.isDisabled();

        ItemStack item = task.getBuilder().getItem();

        String enchantment = args[0];

        Enchantment vanillaEnchant = VanillaEnchants.displayNameToEnchant(enchantment);
        if (vanillaEnchant != null) {
            // removeEnchant on meta that lacks the enchantment leaves it unchanged.
            ItemMeta itemMeta = item.getItemMeta();
            itemMeta.removeEnchant(vanillaEnchant);
            item.setItemMeta(itemMeta);
        }

        // For example, a vanilla name with the flag enabled skips this block. The same name with
        // the flag disabled is removed both from the meta and through AEAPI.
        if (vanillaEnchant == null || isStatic) {
            // Returning here skips updateItem, although a vanilla removal above has already been
            // set on the builder's item.
            if (!AEAPI.isAnEnchantment(enchantment)) return false;
            // removeEnchantment returns the item to use, so the local is replaced.
            item = AEAPI.removeEnchantment(item, enchantment);
        }

        super.updateItem(entity, item, task.getBuilder().getItemType());

        // isStatic is the negation of the flag, so this stores the same value that was read at the
        // start of the method.
        if (getStateArray() == null) RemoveSoulsEffect.setEnabled(!isStatic);
        return true;
    }

    private static final String[] strings;

    // Decodes the constructor's strings from the packed literal, chunk by chunk.
    static {
        String encoded = "";
        int length = encoded.length();
        String[] decoded = new String[3];
        int count = 0;
        // Chunk lengths start at 14 here, with this class's own key and masks.
        char chunkLength = 14;
        int pos = -1;
        while (true) {
            pos++;
            decoded[count++] = decrypt(125, toChars(encoded.substring(pos, pos + chunkLength)));
            if ((pos += chunkLength) >= length) {
                break;
            }
            chunkLength = encoded.charAt(pos);
        }
        strings = decoded;
    }

    /**
     * Single-character chunks get one extra XOR before decrypt runs.
     */
    private static char[] toChars(String chunk) {
        char[] chars = chunk.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x5d;
        }
        return chars;
    }

    // XORs each char with the key and a position-dependent mask.
    private static String decrypt(int key, char[] encData) {
        for (int i = 0, length = encData.length; i < length; i++) {
            char c = encData[i];
            c ^= key;
            switch (i % 7) {
                case 0:
                    c ^= 0x4B;
                    break;
                case 1:
                    c ^= 0x56;
                    break;
                case 2:
                    c ^= 0x72;
                    break;
                case 3:
                    c ^= 0x70;
                    break;
                case 4:
                    c ^= 0x3F;
                    break;
                case 5:
                    c ^= 0xC;
                    break;
                default:
                    c ^= 0x5D;
                    break;
            }
            encData[i] = c;
        }
        return new String(encData).intern();
    }

}
