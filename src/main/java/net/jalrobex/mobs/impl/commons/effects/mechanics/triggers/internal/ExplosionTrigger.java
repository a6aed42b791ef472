/*
 * Runs this trigger's actions for a living entity hurt by an entity explosion or a block
 * explosion. It handles the event at HIGHEST priority and skips cancelled events. It executes once
 * per roll item of the damaged entity. That entity is set as victim, and no attacker is set. When
 * the flow flag is set, it stops after the first item. Any other damage cause, or a damaged entity
 * that is not living, returns before anything runs.
 */
package net.jalrobex.mobs.impl.commons.effects.mechanics.triggers.internal;

import net.jalrobex.mobs.impl.commons.effects.actions.AdvancedTrigger;
import net.jalrobex.mobs.impl.commons.effects.actions.utils.GetAllRollItems;
import net.jalrobex.mobs.impl.commons.effects.actions.utils.StackItem;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.entity.EntityDamageEvent;

public class ExplosionTrigger extends AdvancedTrigger {
    private static final String[] STRINGS;
    
    public ExplosionTrigger() {
        super(STRINGS[0]);
        this.setDescription(STRINGS[1]);
    }
    
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onDamage(final EntityDamageEvent event) {
        // The flag is read before the cause check and is used only to cut the item loop short.
        final boolean flowFlag = RepeatingTrigger.isFlowFlagSet();
        // Only the two explosion causes get through; fire, fall and every other cause return here.
        if (event.getCause() != EntityDamageEvent.DamageCause.ENTITY_EXPLOSION && event.getCause() != EntityDamageEvent.DamageCause.BLOCK_EXPLOSION) {
            return;
        }
        if (!(event.getEntity() instanceof LivingEntity)) {
            return;
        }
        final LivingEntity livingEntity = (LivingEntity)event.getEntity();
        for (final StackItem stackItem : GetAllRollItems.getMainItems(livingEntity)) {
            // The handler listens to the base damage event, so it sets no attacker even when an
            // entity caused the explosion. Attacker-main is false because the entity being
            // executed for is the victim.
            this.executionBuilder().setVictim(livingEntity).setAttackerMain(false).setEvent(event).setItemType(stackItem.getRollItemType()).setItem(stackItem.getItem()).buildAndExecute();
            // With the flag set, only the first roll item is executed. Otherwise every item
            // returned for the entity runs in order.
            if (flowFlag) {
                break;
            }
        }
    }
    
    // XORs each character with the key and a position-dependent mask
    private static String decode(final int key, char[] chars) {
        for (int length = chars.length, i = 0; i < length; ++i) {
            int mask = 0;
            switch (i % 7) {
                case 0: {
                    mask = 73;
                    break;
                }
                case 1: {
                    mask = 52;
                    break;
                }
                case 2: {
                    mask = 91;
                    break;
                }
                case 3: {
                    mask = 120;
                    break;
                }
                case 4: {
                    mask = 58;
                    break;
                }
                case 5: {
                    mask = 40;
                    break;
                }
                case 6: {
                    mask = 76;
                    break;
                }
            }
            // The position mask combined with the key is XORed into each character. Doing it twice
            // with the same key gives back the original.
            chars[i] = (char)(chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
    
    private static char[] toChars(String s) {
        final char[] charArray = s.toCharArray();
        if (charArray.length < 2) {
            // A one-character piece gets an extra XOR with a fixed character before decode runs.
            charArray[0] ^= 'L';
        }
        return charArray;
    }
    
    static {
        final String[] decoded = new String[2];
        int count = 0;
        final String s = "";
        final int length = s.length();
        char chunk = '\t';
        int index = -1;
        while (true) {
            // Each piece after the first takes its length from the character just after the
            // previous piece, which is skipped before the next substring.
            decoded[count++] = decode(16, toChars(s.substring(++index, index + chunk)));
            if ((index += chunk) >= length) {
                break;
            }
            chunk = s.charAt(index);
        }
        STRINGS = decoded;
    }
}
