/*
 * Runs this trigger's actions once when a living entity starts gliding, using the item in its
 * chestplate slot. The event also fires when a glide ends; in that case isGliding is false and the
 * handler returns. The glider is set as attacker and as the main entity. No victim is set, and,
 * unlike the damage triggers, there is no roll-item lookup or loop.
 */
package net.jalrobex.mobs.impl.commons.effects.mechanics.triggers.internal;

import net.jalrobex.mobs.impl.commons.effects.actions.AdvancedTrigger;
import net.jalrobex.mobs.impl.commons.effects.actions.utils.RollItemType;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.entity.EntityToggleGlideEvent;
import org.bukkit.inventory.ItemStack;

public class ElytraFlyTrigger extends AdvancedTrigger {
    private static final String[] STRINGS;
    
    public ElytraFlyTrigger() {
        super(STRINGS[0]);
        this.setDescription(STRINGS[1]);
    }
    
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onFly(final EntityToggleGlideEvent entityToggleGlideEvent) {
        // Returning here keeps landing, or any other end of a glide, from running the actions a
        // second time.
        if (!entityToggleGlideEvent.isGliding()) {
            return;
        }
        final LivingEntity livingEntity = (LivingEntity)entityToggleGlideEvent.getEntity();
        // The chestplate is read when the glide starts and passed on as it is. The item type is
        // fixed to CHESTPLATE and is not looked up.
        final ItemStack chestplate = livingEntity.getEquipment().getChestplate();
        // There is a single execution per glide start, so no flow flag or guard is read.
        this.executionBuilder().setAttacker(livingEntity).setAttackerMain(true).setEvent(entityToggleGlideEvent).setItemType(RollItemType.CHESTPLATE).setItem(chestplate).buildAndExecute();
    }
    
    // XORs each character with the key and a position-dependent mask
    private static String decode(final int key, char[] chars) {
        for (int length = chars.length, i = 0; i < length; ++i) {
            int mask = 0;
            switch (i % 7) {
                case 0: {
                    mask = 56;
                    break;
                }
                case 1: {
                    mask = 18;
                    break;
                }
                case 2: {
                    mask = 80;
                    break;
                }
                case 3: {
                    mask = 8;
                    break;
                }
                case 4: {
                    mask = 83;
                    break;
                }
                case 5: {
                    mask = 114;
                    break;
                }
                case 6: {
                    mask = 93;
                    break;
                }
            }
            // The combined key and mask are applied per character; the mask repeats every seven
            // positions.
            chars[i] = (char)(chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
    
    private static char[] toChars(String s) {
        final char[] charArray = s.toCharArray();
        if (charArray.length < 2) {
            // A one-character piece gets an extra XOR with a fixed character before decode runs.
            charArray[0] ^= ']';
        }
        return charArray;
    }
    
    static {
        final String[] decoded = new String[2];
        int count = 0;
        final String s = "";
        final int length = s.length();
        char chunk = '\n';
        int index = -1;
        while (true) {
            // Both entries come from one table. Each later piece's length is the character that
            // follows the previous piece.
            decoded[count++] = decode(58, toChars(s.substring(++index, index + chunk)));
            if ((index += chunk) >= length) {
                break;
            }
            chunk = s.charAt(index);
        }
        STRINGS = decoded;
    }
}
