/*
 * Runs the trigger's effects when a player casts a fishing rod, meaning a PlayerFishEvent in the
 * FISHING state that no other listener has cancelled. The player is the attacker and the only
 * entity set. One execution is built for each item from GetAllRollItems.getMainItems, or just the
 * first when RepeatingTrigger.processesAllItems() is false. The static block builds STRINGS, whose
 * entries 0 and 1 feed the AdvancedTrigger constructor and the description.
 */
package net.jalrobex.mobs.impl.commons.effects.mechanics.triggers.internal;

import net.jalrobex.mobs.impl.commons.effects.actions.AdvancedTrigger;
import net.jalrobex.mobs.impl.commons.effects.actions.utils.GetAllRollItems;
import net.jalrobex.mobs.impl.commons.effects.actions.utils.StackItem;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.player.PlayerFishEvent;

public class RodCastTrigger extends AdvancedTrigger {

    public RodCastTrigger() {
        super(STRINGS[0]);
        setDescription(STRINGS[1]);
    }

    static {
        // Unpacks the length-prefixed, XOR-encoded string table.
        String[] decodedStrings = new String[2];
        int stringIndex = 0;
        String packed = "";
        int length = ""
                .length();
        char partLength = '\b';
        int offset = -1;
        while (true) {
            offset++;
            String decoded = decode(110, toMaskedChars(packed.substring(offset, offset + partLength)));
            decodedStrings[stringIndex++] = decoded;
            if ((offset += partLength) >= length) {
                break;
            }
            partLength = packed.charAt(offset);
        }

        STRINGS = decodedStrings;
    }

    private static final String[] STRINGS;

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onPlayerFish(PlayerFishEvent e) {
        // Read once per event so every item in the loop sees the same setting.
        boolean processAll = RepeatingTrigger.processesAllItems();
        // Other fish states, such as a bite or a reel-in, end here, so only the cast itself fires.
        if (e.getState() != PlayerFishEvent.State.FISHING) {
            return;
        }
        Player attacker = e.getPlayer();
        for (StackItem item : GetAllRollItems.getMainItems(attacker)) {
            executionBuilder()
                    .setAttacker(attacker)
                    .setAttackerMain(true)
                    .setEvent(e)
                    .setItemType(item.getRollItemType())
                    .setItem(item.getItem())
                    .buildAndExecute();
            // With processAll false the loop ends after the first item, and an empty item list
            // yields no execution at all.
            if (!processAll)
                break;
        }
    }

    private static char[] toMaskedChars(String part) {
        char[] chars = part.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x49;
        }
        return chars;
    }

    /**
     * XORs each char in place with key ^ mask, the mask picked by index % 7; index 7 wraps to mask
     * 54, giving 110 ^ 54 = 88.
     */
    private static String decode(int key, char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 54;
                    break;
                case 1:
                    mask = 13;
                    break;
                case 2:
                    mask = 23;
                    break;
                case 3:
                    mask = 25;
                    break;
                case 4:
                    mask = 68;
                    break;
                case 5:
                    mask = 27;
                    break;
                default:
                    mask = 73;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

}
