/*
 * Takes souls from the builder's item, with the amount taken from the first argument. The class
 * also holds the static enabled flag: both enchant effects read it through isDisabled, and
 * RemoveEnchantEffect writes it through setEnabled. The flag becomes true when the class
 * initialises, and executeEffect neither reads nor changes it. Soul removal first fires a
 * SoulUseEvent that carries whether the item holds enough souls. Cancellation, a custom result, an
 * invalid item or too few souls all leave the item as it is and still return true. Only when the
 * balance covers the amount is SoulsAPI.useSouls applied and the item written back.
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

public class RemoveSoulsEffect extends AdvancedEffect {
    public RemoveSoulsEffect(JavaPlugin plugin) {
        super(plugin, strings[0]
                , strings[1]
                , strings[2]);
    }

    /**
     * A plain static field with no synchronisation, so one value is shared by every instance and
     * caller.
     */
    public static void setEnabled(boolean b) {
        RemoveSoulsEffect.enabled = b;
    }

    public static boolean getEnabled() {
        return RemoveSoulsEffect.enabled;
    }

    /**
     * The inverse of getEnabled. Both enchant effects store it as their isStatic value.
     */
    public static boolean isDisabled() {
        return !getEnabled();
    }
    /**
     * No initializer here. The static block below sets the field to true during class
     * initialisation.
     */
    private static boolean enabled;

    static {
        setEnabled(true);
    }

    @Override
    public boolean executeEffect(ExecutionTask task, LivingEntity entity, String[] args) {
        ItemStack item = task.getBuilder().getItem();
        int amount = ASManager.parseInt(args[0]);
        if (!ASManager.isValid(item)) return true;

        // AEAPI event.
        int souls = SoulsAPI.getSoulsOnItem(item);
        // For example, 3 souls on the item with an amount of 5 gives false here, and the check
        // below then returns without removing anything.
        SoulUseEvent soulUseEvent = new SoulUseEvent(item, entity, amount, souls >= amount);
        Bukkit.getPluginManager().callEvent(soulUseEvent);

        if (soulUseEvent.isCancelled() || soulUseEvent.isCustom()) return true;
        // end of AE API event (for souls.)


        if (souls < amount) return true;

        // useSouls returns the updated item. Unlike AddSoulsEffect, the builder's item is not
        // replaced afterwards.
        item = SoulsAPI.useSouls(item, amount);
        super.updateItem(entity, item, task.getBuilder().getItemType());
        return true;
    }

    private static final String[] strings;

    // Decodes the constructor's strings from the packed literal, chunk by chunk.
    static {
        String encoded = "";
        int length = encoded.length();
        String[] decoded = new String[3];
        int count = 0;
        // Chunk lengths start at 12 here, with this class's own key and masks.
        char chunkLength = 12;
        int pos = -1;
        while (true) {
            pos++;
            decoded[count++] = decrypt(123, toChars(encoded.substring(pos, pos + chunkLength)));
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
            chars[0] ^= 0x4b;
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
                    c ^= 0x3A;
                    break;
                case 1:
                    c ^= 0x62;
                    break;
                case 2:
                    c ^= 0x6B;
                    break;
                case 3:
                    c ^= 0x02;
                    break;
                case 4:
                    c ^= 0x1E;
                    break;
                case 5:
                    c ^= 0x56;
                    break;
                default:
                    c ^= 0x4B;
                    break;
            }
            encData[i] = c;
        }
        return new String(encData).intern();
    }

}
