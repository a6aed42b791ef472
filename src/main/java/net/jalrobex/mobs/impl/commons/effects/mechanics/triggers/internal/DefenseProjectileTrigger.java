/*
 * Runs this trigger's configured actions when an arrow or trident shot by a player damages a
 * living entity. It handles the event at HIGHEST priority and skips cancelled events. A chain of
 * early returns filters the event and works out which weapon fired the projectile. It then adds to
 * the victim's combo and runs one execution per roll item held by the victim, with the shooter as
 * attacker. Each execution gets two variables: whether the projectile hit more than 1.45 blocks
 * above the victim's location, and whether it was an arrow.
 */
package net.jalrobex.mobs.impl.commons.effects.mechanics.triggers.internal;

import net.jalrobex.mobs.impl.commons.effects.EffectsHandler;
import net.jalrobex.mobs.impl.commons.effects.actions.ActionExecutionBuilder;
import net.jalrobex.mobs.impl.commons.effects.actions.AdvancedTrigger;
import net.jalrobex.mobs.impl.commons.effects.actions.utils.GetAllRollItems;
import net.jalrobex.mobs.impl.commons.effects.actions.utils.RollItemType;
import net.jalrobex.mobs.impl.commons.effects.actions.utils.StackItem;
import net.jalrobex.mobs.impl.commons.effects.effects.utils.TridentShootHandler;
import net.jalrobex.mobs.impl.utils.nbt.utils.MinecraftVersion;

import org.bukkit.Material;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Trident;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.inventory.ItemStack;

public class DefenseProjectileTrigger extends AdvancedTrigger {
    private static final String[] STRINGS;
    
    public DefenseProjectileTrigger() {
        // Turning combo tracking on here is what makes the addCombo call in the handler count hits
        // per victim.
        super(STRINGS[5]);
        this.setDescription(STRINGS[2]);
        this.setComboEnabled(true);
    }
    
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onProjectileHitEvent(final EntityDamageByEntityEvent event) {
        // The flag is read once at the start, so the arrow check and the loop below both see the
        // same value for this event.
        final boolean flowFlag = RepeatingTrigger.isFlowFlagSet();
        if (!(event.getDamager() instanceof Projectile)) {
            return;
        }
        final Projectile projectile = (Projectile)event.getDamager();
        if (!(projectile.getShooter() instanceof Player)) {
            return;
        }
        if (!(event.getEntity() instanceof LivingEntity)) {
            return;
        }
        if (event.getEntity().hasMetadata(STRINGS[3])) {
            return;
        }
        if (event.getCause().equals(EntityDamageEvent.DamageCause.THORNS)) {
            return;
        }
        final Player player = (Player)projectile.getShooter();
        ItemStack itemStack;
        if (projectile instanceof Arrow) {
            // An arrow counts only if it was tagged with the roll item type of the weapon that
            // fired it; an untagged arrow ends the handler.
            if (!projectile.hasMetadata(EffectsHandler.getKey() + STRINGS[8])) {
                return;
            }
            final RollItemType itemType = (RollItemType)projectile.getMetadata(EffectsHandler.getKey() + STRINGS[8]).get(0).value();
            // The weapon is read from the shooter's equipment slot as it is now, not as it was
            // when the arrow was fired.
            itemStack = player.getEquipment().getItem(itemType.getSlot());
            // With the flag set, arrow hits stop here, so the flag break inside the loop is only
            // reached for tridents.
            if (flowFlag) {
                return;
            }
        }
        else {
            if (!MinecraftVersion.isNew() || !(projectile instanceof Trident)) {
                return;
            }
            // For a trident, the item comes from the record kept for this shooter's UUID; if there
            // is no record, nothing runs.
            itemStack = TridentShootHandler.getItem(player.getUniqueId());
            if (itemStack == null) {
                return;
            }
        }
        // A bow passes at once. Any other item must be a trident, on a new-style server whose
        // version number is at least 1140.
        if (itemStack.getType() != Material.BOW) {
            if (!MinecraftVersion.isNew()) {
                return;
            }
            if (itemStack.getType() != Material.TRIDENT || MinecraftVersion.getVersionNumber() < 1140 || itemStack.getType() == Material.CROSSBOW) {
                return;
            }
        }
        // A projectile may carry a boolean under this key. False stops the trigger, while a
        // missing key lets it through.
        if (projectile.hasMetadata(EffectsHandler.getKey() + STRINGS[4]) && !projectile.getMetadata(EffectsHandler.getKey() + STRINGS[4]).get(0).asBoolean()) {
            return;
        }
        final LivingEntity livingEntity = (LivingEntity)event.getEntity();
        if (event.getCause().name().equalsIgnoreCase(STRINGS[6]) && livingEntity.hasMetadata(STRINGS[0])) {
            return;
        }
        // A hit fully absorbed by a blocking player (final damage 0 or less) runs nothing.
        if (livingEntity instanceof Player && ((Player)livingEntity).isBlocking() && event.getFinalDamage() <= 0.0) {
            return;
        }
        // Example: projectile at y 65.6 and victim at y 64.0 gives 1.6 > 1.45, so true; projectile
        // at y 65.2 gives 1.2, so false.
        final boolean aboveTarget = projectile.getLocation().getY() - livingEntity.getLocation().getY() > 1.45;
        // The combo is added once per event and before the loop, so it still counts when the
        // victim holds no roll items.
        this.addCombo(livingEntity.getUniqueId());
        // The loop walks the victim's roll items, not the shooter's. Each item gets a fresh
        // builder and a fresh two-entry variables array.
        for (final StackItem stackItem : GetAllRollItems.getMainItems(livingEntity)) {
            final ActionExecutionBuilder builder = this.executionBuilder().setAttacker(player).setVictim(livingEntity);
            final String[] variables = new String[2];
            variables[0] = STRINGS[1] + aboveTarget;
            variables[1] = STRINGS[9] + ((projectile instanceof Arrow) ? STRINGS[7] : STRINGS[10]);
            builder.processVariables(variables).setAttackerMain(false).setEvent(event).setItemType(stackItem.getRollItemType()).setItem(stackItem.getItem()).buildAndExecute();
            // When the flag is set, only the first roll item is executed.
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
                    mask = 49;
                    break;
                }
                case 1: {
                    mask = 60;
                    break;
                }
                case 2: {
                    mask = 108;
                    break;
                }
                case 3: {
                    mask = 98;
                    break;
                }
                case 4: {
                    mask = 119;
                    break;
                }
                case 5: {
                    mask = 89;
                    break;
                }
                case 6: {
                    mask = 85;
                    break;
                }
            }
            // The key and the mask are combined first. Because XOR undoes itself, running the same
            // key and position over the output gives back the input.
            chars[i] = (char)(chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
    
    private static char[] toChars(String s) {
        final char[] charArray = s.toCharArray();
        if (charArray.length < 2) {
            // A one-character piece gets an extra XOR with a fixed character before decode runs.
            charArray[0] ^= 'U';
        }
        return charArray;
    }
    
    static {
        final String[] decoded = new String[11];
        int count = 0;
        String s = "";
        int length = s.length();
        char chunk = '\r';
        int index = -1;
        while (true) {
            // Pieces are read back to back. The first piece is chunk characters long. Each later
            // piece's length is the character right after the previous piece, which the next
            // ++index steps over.
            decoded[count++] = decode(92, toChars(s.substring(++index, index + chunk)));
            if ((index += chunk) >= length) {
                break;
            }
            chunk = s.charAt(index);
        }
        s = "";
        length = s.length();
        chunk = '\u0012';
        index = -1;
        while (true) {
            // The second table uses its own key and keeps filling the same array from where count
            // stopped, so its entries get the higher indices.
            decoded[count++] = decode(26, toChars(s.substring(++index, index + chunk)));
            if ((index += chunk) >= length) {
                break;
            }
            chunk = s.charAt(index);
        }
        STRINGS = decoded;
    }
}
