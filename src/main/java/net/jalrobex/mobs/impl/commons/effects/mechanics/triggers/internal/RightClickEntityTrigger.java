/*
 * Runs the trigger's effects when a player right-clicks a living entity, once for each item that
 * GetAllRollItems.getMainItems returns for that player, or only for the first when
 * RepeatingTrigger.stopsAfterFirstItem() is true. The static block fills STRINGS before any
 * instance exists, and both the constructor and the handler read from it: entry 1 goes to the
 * AdvancedTrigger constructor, entry 0 is the description and entry 2 is the config key for
 * off-hand clicks.
 */
package net.jalrobex.mobs.impl.commons.effects.mechanics.triggers.internal;

import net.jalrobex.mobs.impl.commons.effects.actions.AdvancedTrigger;
import net.jalrobex.mobs.impl.commons.effects.actions.utils.GetAllRollItems;
import net.jalrobex.mobs.impl.commons.effects.actions.utils.StackItem;
import net.jalrobex.mobs.impl.utils.ASManager;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.jetbrains.annotations.NotNull;

public class RightClickEntityTrigger extends AdvancedTrigger {

    public RightClickEntityTrigger() {
        super(STRINGS[1]);
        setDescription(STRINGS[0]);
    }

    static {
        // Unpacks the length-prefixed, XOR-encoded string table.
        String[] decodedStrings = new String[3];
        int stringIndex = 0;
        String packed = "";
        int length = ""
                .length();
        // The first part's length is this char's value; each later length is read from the packed
        // text just past the previous part.
        char partLength = '3';
        int offset = -1;
        while (true) {
            // The pre-increment skips the length character so the substring starts at the part's
            // first character; on entry it moves offset from -1 to 0.
            offset++;
            String decoded = decode(52, toMaskedChars(packed.substring(offset, offset + partLength)));
            decodedStrings[stringIndex++] = decoded;
            // Stops once offset reaches the end of the packed text; otherwise the character at
            // offset holds the next part's length.
            if ((offset += partLength) >= length) {
                break;
            }
            partLength = packed.charAt(offset);
        }

        STRINGS = decodedStrings;
    }

    private static final String[] STRINGS;

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerInteract(@NotNull PlayerInteractAtEntityEvent e) {
        boolean stopAfterFirst = RepeatingTrigger.stopsAfterFirstItem();
        if (e.isCancelled()) {
            return;
        }

        // The setting defaults to false when absent, so off-hand clicks are ignored unless it is
        // enabled, while main-hand clicks always pass.
        if (!ASManager.getInstance().getConfig().getBoolean(STRINGS[2], false) && e.getHand() == EquipmentSlot.OFF_HAND) {
            return;
        }
        if (e.getRightClicked() instanceof LivingEntity) {
            Player attacker = e.getPlayer();
            LivingEntity defender = (LivingEntity) e.getRightClicked();

            // Each item gets a separate execution, with the clicking player as attacker and the
            // entity as victim.
            for (StackItem item : GetAllRollItems.getMainItems(attacker)) {
                executionBuilder()
                        .setAttacker(attacker)
                        .setVictim(defender)
                        .setAttackerMain(true)
                        .setEvent(e)
                        .setItemType(item.getRollItemType())
                        .setItem(item.getItem())
                        .buildAndExecute();
                if (stopAfterFirst) {
                    break;
                }
            }
        }
    }

    private static char[] toMaskedChars(String part) {
        char[] chars = part.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x30;
        }
        return chars;
    }

    private static String decode(int key, char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int mask;
            // Masks repeat every seven characters, so index 9 uses the index-2 mask, and with key
            // 52 the XOR applied is 52 ^ 62 = 10.
            switch (index % 7) {
                case 0:
                    mask = 72;
                    break;
                case 1:
                    mask = 125;
                    break;
                case 2:
                    mask = 62;
                    break;
                case 3:
                    mask = 71;
                    break;
                case 4:
                    mask = 69;
                    break;
                case 5:
                    mask = 127;
                    break;
                default:
                    mask = 48;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }

}
