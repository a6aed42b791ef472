/*
 * Runs this trigger's effects when a living entity fires a bow hard enough, building one execution
 * with the shooter as main attacker and the fired bow as the item. The static block fills the
 * constant table before any constructor runs, so the constructor can read it.
 */
package net.jalrobex.mobs.impl.commons.effects.mechanics.triggers.internal;

import net.jalrobex.mobs.impl.commons.effects.actions.AdvancedTrigger;
import net.jalrobex.mobs.impl.commons.effects.actions.utils.RollItemType;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.entity.EntityShootBowEvent;

public class BowFireTrigger extends AdvancedTrigger {
    private static final String[] strings;

    public BowFireTrigger() {
        super(strings[1]);
        setDescription(strings[0]);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onShoot(EntityShootBowEvent e) {
        LivingEntity attacker = e.getEntity();
        // Shots with force under 0.5 are skipped; cancelled shots never reach here because of
        // ignoreCancelled.
        if (e.getForce() < 0.5f) {
            return;
        }

        executionBuilder()
                .setAttacker(attacker)
                .setAttackerMain(true)
                .setEvent(e)
                .setItemType(RollItemType.getFromEquipment(e.getHand()))
                .setItem(e.getBow())
                .buildAndExecute();

    }
    // Decodes the packed string constants of this class
    static {
        String[] decoded = new String[2];
        int index = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '&';
        int position = -1;
        // Each pass decodes a chunk of chunkLength characters; the character right after it holds
        // the next chunk's length, until the end of packed.
        while (true) {
            position++;
            String value = decryptString(2, prepareChars(packed.substring(position, position + chunkLength)));
            decoded[index++] = value;
            if ((position += chunkLength) >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(position);
        }
        strings = decoded;
    }

    private static char[] prepareChars(String string) {
        char[] chars = string.toCharArray();
        // Single-character chunks get an extra XOR before decoding.
        if (chars.length < 2) {
            chars[0] ^= 0x72;
        }
        return chars;
    }

    private static String decryptString(int key, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 27;
                    break;
                case 1:
                    mask = 85;
                    break;
                case 2:
                    mask = 6;
                    break;
                case 3:
                    mask = 89;
                    break;
                case 4:
                    mask = 26;
                    break;
                case 5:
                    mask = 110;
                    break;
                default:
                    mask = 114;
                    break;
            }
            // Each char is XORed with key ^ mask, with mask cycling by i % 7; for key 2 at index 0
            // that is 2 ^ 27 = 25, and index 7 reuses it.
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
