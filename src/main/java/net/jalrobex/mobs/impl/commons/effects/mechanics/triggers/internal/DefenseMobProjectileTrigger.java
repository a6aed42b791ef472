/*
 * Runs this trigger's effects when a projectile shot by a living entity that is not a player
 * damages a living entity without killing it. The damage handler filters the event, adds to the
 * victim's combo count, then builds and runs one execution for each of the victim's main roll
 * items. Each execution gets two variables: whether the projectile was well above the victim's
 * feet, and a value picked by whether the projectile is an Arrow. The name, description, metadata
 * key and variable prefixes come from the string table that the static initializer fills when the
 * class loads.
 */
package net.jalrobex.mobs.impl.commons.effects.mechanics.triggers.internal;

import net.jalrobex.mobs.impl.commons.effects.actions.AdvancedTrigger;
import net.jalrobex.mobs.impl.commons.effects.actions.utils.GetAllRollItems;
import net.jalrobex.mobs.impl.commons.effects.actions.utils.StackItem;

import org.bukkit.entity.Arrow;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.projectiles.ProjectileSource;

public class DefenseMobProjectileTrigger extends AdvancedTrigger {
    /**
     * Combo tracking is switched on here; the handler feeds it through addCombo on each qualifying
     * hit.
     */
    public DefenseMobProjectileTrigger() {
        super(encodedStrings[3]);
        setDescription(encodedStrings[2]);
        setComboEnabled(true);
    }
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onProjectileHitEvent(EntityDamageByEntityEvent e) {
        // Read once before the loop. When it is false, the loop stops after the first item.
        boolean shouldContinue = RepeatingTrigger.shouldContinue();

        if (!(e.getDamager() instanceof Projectile)) return;
        Projectile projectile = (Projectile) e.getDamager();
        // A shooter that is not a LivingEntity, such as a null shooter, makes the next check
        // return.
        ProjectileSource shooter = projectile.getShooter();
        if (!(shooter instanceof LivingEntity)) return;
        // Hits from player-shot projectiles are left out.
        if (shooter instanceof Player) return;
        if (!(e.getEntity() instanceof LivingEntity)) return;
        // Victims carrying metadata under table entry 5 are skipped.
        if (e.getEntity().hasMetadata(encodedStrings[5])) return;
        if (e.getCause().equals(EntityDamageEvent.DamageCause.THORNS)) return;

        LivingEntity attacker = (LivingEntity) shooter;
        LivingEntity victim = (LivingEntity) e.getEntity();
        // Only hits the victim survives get through. With health 6 and final damage 6 the result
        // is 0 and the handler returns; with damage 5.5 it is 0.5 and it goes on.
        if ((victim.getHealth() - e.getFinalDamage()) <= 0) return;

        // The combo is counted before any execution runs, so the executions see the updated count.
        addCombo(victim.getUniqueId());

        // Compares the projectile's Y with the victim's feet. A victim at 64.0 and a projectile at
        // 65.6 gives 1.6, so true; a projectile at 65.2 gives 1.2, so false.
        boolean fromAbove = projectile.getLocation().getY() - victim.getLocation().getY() > 1.45;
        for (StackItem it : GetAllRollItems.getMainItems(victim)) {
            // The victim holds the items, so the attacker is not the main side. Each variable is a
            // table prefix joined with its value.
            executionBuilder()
                    .setAttacker(attacker)
                    .setVictim(victim)
                    .setAttackerMain(false)
                    .processVariables(encodedStrings[6] + fromAbove, encodedStrings[0] + (projectile instanceof Arrow ? encodedStrings[4] : encodedStrings[1]))
                    .setAttackerMain(false)
                    .setEvent(e)
                    .setItemType(it.getRollItemType()).setItem(it.getItem()).buildAndExecute();
            if (!shouldContinue) break;
        }
    }

    private static final String[] encodedStrings;
    static {
        encodedStrings = decodeArray();
    }

    // Decodes the string table, which is stored in two encoded blocks with different seeds.
    private static String[] decodeArray() {
        // Matches the seven indices, 0 to 6, that the class reads.
        final int totalCount = 7;

        final String[] result = new String[totalCount];
        int count = 0;
        String str = "";
        int strLength = str.length();
        // Only the first part of a block has its length given here. Each later part's length is
        // the char that comes right before it.
        char partLength = '\u0012';
        int seed = 121;
        int i = -1;
        boolean secondBlock = false;

        // Each pass steps past the length char, takes the part, then moves i onto the next length
        // char. When a block runs out, the loop switches once to the second block with its own
        // first length and seed, then stops.
        while (true) {
            i++;
            String part = str.substring(i, i + partLength);
            result[count++] = decodePart(seed, preparePartName(part));
            if ((i += partLength) < strLength) {
                partLength = str.charAt(i);
                continue;
            }
            if (secondBlock) {
                break;
            }
            str = "";
            strLength = str.length();
            partLength = '\t';
            i = -1;
            seed = 51;
            secondBlock = true;
        }

        return result;
    }

    /**
     * Parts of a single char get an extra XOR with 8. Longer parts pass through unchanged.
     */
    private static char[] preparePartName(String part) {
        char[] chars = part.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char)(chars[0] ^ 8);
        }
        return chars;
    }

    /**
     * XORs each char with the seed combined with a key chosen by position modulo 7, so position 8
     * reuses the key of position 1. The result is interned.
     */
    private static String decodePart(int seed, char[] chars) {
        for (int xorPos = 0; chars.length > xorPos; xorPos++) {
            int key;
            switch (xorPos % 7) {
                case 0:
                    key = 54;
                    break;
                case 1:
                    key = 25;
                    break;
                case 2:
                    key = 116;
                    break;
                case 3:
                    key = 113;
                    break;
                case 4:
                    key = 108;
                    break;
                case 5:
                    key = 15;
                    break;
                default:
                    key = 8;
                    break;
            }
            chars[xorPos] = (char)(chars[xorPos] ^ (seed ^ key));
        }
        return new String(chars).intern();
    }
}
