/*
 * Adds souls to the builder's item, with the amount taken from the first argument. The change is
 * first announced as a SoulUseEvent, which listeners may cancel or mark custom. An invalid item,
 * or either of those event outcomes, ends the effect with the item unchanged, and every return
 * path reports true. After SoulsAPI.addSouls, the item is written to the entity and then read back
 * from the equipment slot of the builder's item type. This keeps the builder holding what the
 * entity actually wears.
 */
package net.jalrobex.mobs.impl.commons.effects.effects.external.ae;

import net.jalrobex.ae.api.SoulUseEvent;
import net.jalrobex.ae.features.souls.SoulsAPI;
import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.utils.ASManager;

import org.bukkit.Bukkit;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class AddSoulsEffect extends AdvancedEffect {
    public AddSoulsEffect(JavaPlugin plugin) {
        super(plugin, strings[1]
                , strings[0]
                , strings[2]);
    }

    @Override
    public boolean executeEffect(ExecutionTask task, LivingEntity entity, String[] args) {
        ItemStack item = task.getBuilder().getItem();
        // No fallback value is passed here, unlike the level in AddEnchantEffect. args must have
        // at least one entry.
        int amount = ASManager.parseInt(args[0]);
        if (!ASManager.isValid(item)) return true;

        // AEAPI event.
        SoulUseEvent soulUseEvent = new SoulUseEvent(item, entity, amount, true);
        Bukkit.getPluginManager().callEvent(soulUseEvent);

        // Either outcome skips SoulsAPI entirely, leaving both the item and the entity untouched.
        if (soulUseEvent.isCancelled() || soulUseEvent.isCustom()) return true;
        // end of AE API event (for souls.)

        item = SoulsAPI.addSouls(item, amount);
        super.updateItem(entity, item, task.getBuilder().getItemType());
        // Reading the slot back and storing it in the builder means later getItem calls on this
        // builder return the equipped item, not the pre-update copy.
        item = entity.getEquipment().getItem(task.getBuilder().getItemType().getSlot());
        task.getBuilder().setItem(item);
        return true;
    }

    private static final String[] strings;

    // Decodes the constructor's strings from the packed literal, chunk by chunk.
    static {
        String encoded = "";
        int length = encoded.length();
        String[] decoded = new String[3];
        int count = 0;
        // Chunk lengths start at 17 here, with this class's own key and masks in decrypt.
        char chunkLength = 17;
        int pos = -1;
        while (true) {
            pos++;
            decoded[count++] = decrypt(108, toChars(encoded.substring(pos, pos + chunkLength)));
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
            chars[0] ^= 0x72;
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
                    c ^= 0x54;
                    break;
                case 1:
                    c ^= 0x44;
                    break;
                case 2:
                    c ^= 0x13;
                    break;
                case 3:
                    c ^= 0x1B;
                    break;
                case 4:
                    c ^= 0x55;
                    break;
                case 5:
                    c ^= 0x5F;
                    break;
                default:
                    c ^= 0x72;
                    break;
            }
            encData[i] = c;
        }
        return new String(encData).intern();
    }

}
