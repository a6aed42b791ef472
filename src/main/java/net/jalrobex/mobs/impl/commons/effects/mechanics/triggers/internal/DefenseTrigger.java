/*
 * Runs this trigger's actions when a player entity itself damages a living entity that is not an
 * armor stand. It handles the event at HIGHEST priority and skips cancelled events. Once the first
 * filters pass, it resets the victim's combo, keyed by UUID. This is the same key the projectile
 * trigger adds to. It then executes with the damager as attacker: only for the victim's first roll
 * item, unless the flow guard is set, in which case it runs for all of them.
 */
package net.jalrobex.mobs.impl.commons.effects.mechanics.triggers.internal;

import net.jalrobex.mobs.impl.commons.effects.actions.AdvancedTrigger;
import net.jalrobex.mobs.impl.commons.effects.actions.utils.GetAllRollItems;
import net.jalrobex.mobs.impl.commons.effects.actions.utils.StackItem;

import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;

public class DefenseTrigger extends AdvancedTrigger {
    private static final String[] STRINGS;
    
    public DefenseTrigger() {
        super(STRINGS[1]);
        this.setDescription(STRINGS[0]);
        this.setComboEnabled(true);
    }
    
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void playerHitPlayer(final EntityDamageByEntityEvent event) {
        // The guard is read once before any filtering and then decides, at the end of the loop,
        // whether to go on past the first item.
        final boolean flowGuard = RepeatingTrigger.isFlowGuardSet();
        if (!(event.getEntity() instanceof LivingEntity) || event.getEntity() instanceof ArmorStand) {
            return;
        }
        if (event.getEntity().hasMetadata(STRINGS[3])) {
            return;
        }
        // Only a Player as the direct damager counts, so projectiles fail this check even when a
        // player shot them.
        if (!(event.getDamager() instanceof Player)) {
            return;
        }
        if (event.getCause().equals(EntityDamageEvent.DamageCause.THORNS)) {
            return;
        }
        final LivingEntity livingEntity = (LivingEntity)event.getEntity();
        final Player damager = (Player)event.getDamager();
        // Lethal hits are skipped. Example: health 6 and final damage 7 give -1, so the handler
        // returns before the combo is reset.
        if (livingEntity.getHealth() - event.getFinalDamage() <= 0.0) {
            return;
        }
        // The reset comes before the cause, metadata and blocking checks, so a hit rejected by
        // those checks still clears the victim's combo.
        this.resetCombo(livingEntity.getUniqueId());
        if (event.getCause().name().equalsIgnoreCase(STRINGS[2]) && livingEntity.hasMetadata(STRINGS[4])) {
            return;
        }
        // A hit fully absorbed by a blocking player (final damage 0 or less) runs no actions,
        // although the combo was already reset above.
        if (livingEntity instanceof Player && ((Player)livingEntity).isBlocking() && event.getFinalDamage() <= 0.0) {
            return;
        }
        for (final StackItem stackItem : GetAllRollItems.getMainItems(livingEntity)) {
            // The items come from the victim, and attacker-main is false, while the hitting player
            // is passed as attacker.
            this.executionBuilder().setAttacker(damager).setVictim(livingEntity).setAttackerMain(false).setEvent(event).setItemType(stackItem.getRollItemType()).setItem(stackItem.getItem()).buildAndExecute();
            // This is the reverse of the projectile trigger's flag: here, leaving the guard unset
            // is what stops the loop after the first item.
            if (!flowGuard) {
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
                    mask = 1;
                    break;
                }
                case 1: {
                    mask = 74;
                    break;
                }
                case 2: {
                    mask = 98;
                    break;
                }
                case 3: {
                    mask = 51;
                    break;
                }
                case 4: {
                    mask = 94;
                    break;
                }
                case 5: {
                    mask = 57;
                    break;
                }
                case 6: {
                    mask = 94;
                    break;
                }
            }
            // Each character is XORed with the key combined with the mask for its position modulo
            // 7. Applying it again restores the character.
            chars[i] = (char)(chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
    
    private static char[] toChars(String s) {
        final char[] charArray = s.toCharArray();
        if (charArray.length < 2) {
            charArray[0] ^= '^';
        }
        return charArray;
    }
    
    static {
        final String[] decoded = new String[5];
        int count = 0;
        String s = "";
        int length = s.length();
        char chunk = '.';
        int index = -1;
        while (true) {
            // The table is read as back-to-back pieces. The first is chunk characters long, and
            // each later piece's length is the character stored just before it.
            decoded[count++] = decode(117, toChars(s.substring(++index, index + chunk)));
            if ((index += chunk) >= length) {
                break;
            }
            chunk = s.charAt(index);
        }
        s = "";
        length = s.length();
        chunk = '\t';
        index = -1;
        while (true) {
            // This second pass, with its own key, fills the remaining slots after the first pass.
            decoded[count++] = decode(97, toChars(s.substring(++index, index + chunk)));
            if ((index += chunk) >= length) {
                break;
            }
            chunk = s.charAt(index);
        }
        STRINGS = decoded;
    }
}
