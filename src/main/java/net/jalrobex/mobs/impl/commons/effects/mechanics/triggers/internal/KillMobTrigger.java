/*
 * Runs configured actions when a non-player entity dies and its last damage came directly from a
 * living entity, once for each of that killer's main roll items. A static initializer builds a
 * four-entry string table from two chunked sources, decoded with keys 50 and 80. The constructor
 * and onMobDeath read entries by fixed index. RepeatingTrigger.shouldStop decides whether only the
 * first item's actions run.
 */
package net.jalrobex.mobs.impl.commons.effects.mechanics.triggers.internal;

import net.jalrobex.mobs.impl.commons.effects.actions.AdvancedTrigger;
import net.jalrobex.mobs.impl.commons.effects.actions.utils.GetAllRollItems;
import net.jalrobex.mobs.impl.commons.effects.actions.utils.StackItem;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;

public class KillMobTrigger extends AdvancedTrigger
{

    /**
     * Entries 0 and 1 come from the first loop and entries 2 and 3 from the second, because index
     * carries over between them.
     */
    private static final String[] strings;

    // Decodes two length-prefixed string tables, each with its own key
    static {
        String[] decoded = new String[4];
        int index = 0;
        String data = "";
        int length = "".length();
        char chunk = '.';
        int pos = -1;
        while (true) {
            pos++;
            decoded[index++] = decode(50, toChars(data.substring(pos, pos + chunk)));
            if ((pos += chunk) >= length) {
                break;
            }
            chunk = data.charAt(pos);
        }
        // The second loop reuses the same variables but not index, so its results land after the
        // first table's.
        data = "";
        length = "".length();
        chunk = '\b';
        pos = -1;
        while (true) {
            pos++;
            decoded[index++] = decode(80, toChars(data.substring(pos, pos + chunk)));
            if ((pos += chunk) >= length) {
                break;
            }
            chunk = data.charAt(pos);
        }
        strings = decoded;
    }

    public KillMobTrigger()
    {
        super(strings[2]);

        setDescription(strings[0]);
    }

    @EventHandler( priority = EventPriority.HIGHEST, ignoreCancelled = true )
    public void onMobDeath(EntityDeathEvent event) {
        // Read once before the loop, so a single value governs every item for this death.
        boolean stop = RepeatingTrigger.shouldStop();

        if (event.getEntity() instanceof Player)return;

        // Entities carrying metadata under entry 1's key are excluded.
        if (event.getEntity().hasMetadata(strings[1]))return;

        EntityDamageEvent lastDamageCause = event.getEntity().getLastDamageCause();

        // A null last cause, or one not caused by an entity such as a fall, fails instanceof and
        // returns.
        if (!(lastDamageCause instanceof EntityDamageByEntityEvent))return;

        Entity damager = ((EntityDamageByEntityEvent) lastDamageCause).getDamager();

        // Only the direct damager counts, so a kill by a non-living damager such as a projectile
        // ends here.
        if (!(damager instanceof LivingEntity))return;

        LivingEntity killer = (LivingEntity) damager;
        LivingEntity victim = event.getEntity();

        // A killer that is already dead or invalid runs no actions.
        if (killer.isDead() || !killer.isValid())return;

        for (StackItem stackItem : GetAllRollItems.getMainItems(killer)) {
            // The dropped experience is appended to entry 3, so a death dropping 5 XP passes entry
            // 3 followed by "5".
            executionBuilder()
                    .setAttacker(killer)
                    .setVictim(victim)
                    .processVariables(strings[3] + event.getDroppedExp())
                    .setAttackerMain(true)
                    .setEvent(event)
                    .setItemType(stackItem.getRollItemType())
                    .setItem(stackItem.getItem())
                    .buildAndExecute();

            // When stop is true, only the first main item's actions run.
            if (stop) {
                return;
            }
        }


    }

    /**
     * One-char values get an extra XOR on their single char; longer ones are returned as is.
     */
    private static char[] toChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x7d;
        }
        return chars;
    }

    /**
     * Masks repeat every seven chars, and each is combined with the caller's key before the XOR.
     */
    private static String decode(int key, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 101;
                    break;
                case 1:
                    mask = 15;
                    break;
                case 2:
                    mask = 27;
                    break;
                case 3:
                    mask = 31;
                    break;
                case 4:
                    mask = 62;
                    break;
                case 5:
                    mask = 32;
                    break;
                default:
                    mask = 125;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
