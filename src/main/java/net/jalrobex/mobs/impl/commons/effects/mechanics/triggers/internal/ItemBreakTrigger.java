/*
 * Runs this trigger's configured actions when a player's item breaks, with that player as both
 * attacker and victim. A static initializer fills a three-entry string table through toChars and
 * decode. The constructor reads two of those entries. onBreak reads the third as a variable
 * prefix, followed by the broken item type's maximum durability.
 */
package net.jalrobex.mobs.impl.commons.effects.mechanics.triggers.internal;

import net.jalrobex.mobs.impl.commons.effects.actions.AdvancedTrigger;
import net.jalrobex.mobs.impl.commons.effects.actions.utils.RollItemType;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.player.PlayerItemBreakEvent;
import org.bukkit.inventory.ItemStack;

public class ItemBreakTrigger extends AdvancedTrigger
{

    /**
     * Filled once at class load; the constructor and onBreak read entries by fixed index, so the
     * order of decoding matters.
     */
    private static final String[] strings;

    // Decodes the length-prefixed string table
    static {
        String[] decoded = new String[3];
        int index = 0;
        String data = "";
        int length = ""
                .length();
        char chunk = '$';
        int pos = -1;
        // Each pass skips the length char with pos++, takes chunk chars, then moves pos onto the
        // next length char; it ends once pos reaches length, and decoded's fixed size of three
        // caps the entry count.
        while (true) {
            pos++;
            decoded[index++] = decode(91, toChars(data.substring(pos, pos + chunk)));
            if ((pos += chunk) >= length) {
                break;
            }
            chunk = data.charAt(pos);
        }
        strings = decoded;
    }

    public ItemBreakTrigger()
    {
        super(strings[2]);

        setDescription(strings[0]);
    }

    @EventHandler( priority = EventPriority.HIGHEST, ignoreCancelled = true )
    public void onBreak(PlayerItemBreakEvent event) {

        Player player = event.getPlayer();
        // A dead or invalid player ends the event here, before any actions run.
        if (player.isDead() || !player.isValid())return;

        // Actions get a copy, so changes they make leave the event's broken stack untouched.
        ItemStack item = event.getBrokenItem().clone();
        RollItemType itemType = RollItemType.getHand(player, item);

        // The variable string is entry 1 followed by the max durability, so a type with durability
        // 250 appends "250".
        executionBuilder()
            .setVictim(player)
            .setAttacker(player)
            .setAttackerMain(false)
            .processVariables(strings[1] + item.getType().getMaxDurability())
            .setEvent(event)
            .setItemType(itemType)
            .setItem(item)
            .buildAndExecute();
    }

    /**
     * Only a one-char value gets an extra XOR on that char before decode; longer values pass
     * through unchanged.
     */
    private static char[] toChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x67;
        }
        return chars;
    }

    /**
     * Each char is XORed with key ^ mask, where the mask cycles through seven values by i % 7, so
     * index 7 reuses index 0's mask; the result is interned, so equal strings share one instance.
     */
    private static String decode(int key, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 5;
                    break;
                case 1:
                    mask = 102;
                    break;
                case 2:
                    mask = 17;
                    break;
                case 3:
                    mask = 25;
                    break;
                case 4:
                    mask = 3;
                    break;
                case 5:
                    mask = 74;
                    break;
                default:
                    mask = 103;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
