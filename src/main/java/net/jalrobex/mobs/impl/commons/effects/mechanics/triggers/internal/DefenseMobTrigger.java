/*
 * Runs this trigger's effects when a living entity that is not a player directly damages a living
 * entity and the victim survives the hit. The damage handler filters the event, resets the
 * victim's combo, then runs one execution for each of the victim's main roll items. The
 * constructor's name and description and the metadata key come from a string table that the static
 * initializer decodes when the class loads.
 */
package net.jalrobex.mobs.impl.commons.effects.mechanics.triggers.internal;

import net.jalrobex.mobs.impl.commons.effects.actions.AdvancedTrigger;
import net.jalrobex.mobs.impl.commons.effects.actions.utils.GetAllRollItems;
import net.jalrobex.mobs.impl.commons.effects.actions.utils.StackItem;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;

public class DefenseMobTrigger extends AdvancedTrigger {
    public DefenseMobTrigger() {
        super(encodedStrings[1]);
        setDescription(encodedStrings[0]);
        // Combo tracking is on; this handler resets the count rather than adding to it.
        setComboEnabled(true);
    }
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void playerHitPlayer(EntityDamageByEntityEvent e) {
        // Read once before the loop. When it is true, only the first item runs.
        boolean isRepeating = RepeatingTrigger.isRepeating();

        if (!(e.getEntity() instanceof LivingEntity)) return;
        // Victims tagged with metadata under table entry 2 are skipped.
        if (e.getEntity().hasMetadata(encodedStrings[2])) return;
        if (!(e.getDamager() instanceof LivingEntity)) return;
        // Only mob attackers count; hits from players are left out.
        if (e.getDamager() instanceof Player) return;
        if (e.getCause().equals(EntityDamageEvent.DamageCause.THORNS)) return;

        LivingEntity attacker = (LivingEntity) e.getDamager();
        LivingEntity victim = (LivingEntity) e.getEntity();
        // Lethal hits stop here. For example, health 4 and final damage 4 leave 0, so the handler
        // returns.
        if ((victim.getHealth() - e.getFinalDamage()) <= 0) return;
        if (victim instanceof Player) {
            Player pVictim = (Player) victim;
            // A player blocking a hit that does no damage, final damage 0 or less, triggers
            // nothing.
            if (pVictim.isBlocking() && e.getFinalDamage() <= 0) return;
        }

        // Being hit by a mob clears the victim's combo before the executions run.
        resetCombo(victim.getUniqueId());

        for (StackItem it : GetAllRollItems.getMainItems(victim)) {
            executionBuilder()
                    .setAttacker(attacker)
                    .setVictim(victim)
                    .setAttackerMain(false)
                    .setEvent(e)
                    .setItemType(it.getRollItemType()).setItem(it.getItem()).buildAndExecute();
            if (isRepeating) break;
        }
    }

    private static final String[] encodedStrings;
    static {
        encodedStrings = decodeArray();
    }

    // Decodes the string table from its length-prefixed encoded parts.
    private static String[] decodeArray() {
        // The three indices 0 to 2 are read by this class.
        final int totalCount = 3;

        final String[] result = new String[totalCount];
        int count = 0;
        String str = "";
        int strLength = str.length();
        // The length of the first part. Later lengths are read from the char that follows each
        // part.
        char partLength = '+';
        int i = -1;

        // A single block with a fixed seed of 35. The loop ends once the next index reaches the
        // end of the string.
        while (true) {
            i++;
            String part = str.substring(i, i + partLength);
            result[count++] = decodePart(35, preparePartName(part));
            if ((i += partLength) >= strLength) {
                break;
            }
            partLength = str.charAt(i);
        }

        return result;
    }

    /**
     * Single-char parts get an extra XOR with 108 before the main decode.
     */
    private static char[] preparePartName(String part) {
        char[] chars = part.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char)(chars[0] ^ 108);
        }
        return chars;
    }

    /**
     * Each char is XORed with the seed combined with a key that cycles every seven positions. The
     * string is interned.
     */
    private static String decodePart(int seed, char[] chars) {
        for (int xorPos = 0; chars.length > xorPos; xorPos++) {
            int key;
            switch (xorPos % 7) {
                case 0:
                    key = 83;
                    break;
                case 1:
                    key = 22;
                    break;
                case 2:
                    key = 93;
                    break;
                case 3:
                    key = 99;
                    break;
                case 4:
                    key = 38;
                    break;
                case 5:
                    key = 85;
                    break;
                default:
                    key = 108;
                    break;
            }
            chars[xorPos] = (char)(chars[xorPos] ^ (seed ^ key));
        }
        return new String(chars).intern();
    }
}
