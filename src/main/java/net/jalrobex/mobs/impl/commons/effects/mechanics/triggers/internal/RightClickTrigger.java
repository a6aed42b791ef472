package net.jalrobex.mobs.impl.commons.effects.mechanics.triggers.internal;

import net.jalrobex.mobs.impl.commons.effects.actions.AdvancedTrigger;
import net.jalrobex.mobs.impl.commons.effects.actions.utils.GetAllRollItems;
import net.jalrobex.mobs.impl.commons.effects.actions.utils.StackItem;
import net.jalrobex.mobs.impl.utils.ASManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;

public class RightClickTrigger extends AdvancedTrigger {

    public RightClickTrigger() {
        super(STRINGS[0]);
        setDescription(STRINGS[3]);
    }

    static {
        // Unpacks two length-prefixed, XOR-encoded string tables with different keys.
        String[] decodedStrings = new String[4];
        int stringIndex = 0;
        String packed = "";
        int length = "".length();
        char partLength = '\u000b';
        int offset = -1;
        while (true) {
            offset++;
            decodedStrings[stringIndex++] = decode(51, toMaskedChars(packed.substring(offset, offset + partLength)));
            if ((offset += partLength) >= length) {
                break;
            }
            partLength = packed.charAt(offset);
        }

        packed = "";
        length = ""
                .length();
        partLength = ')';
        offset = -1;
        while (true) {
            offset++;
            decodedStrings[stringIndex++] = decode(80, toMaskedChars(packed.substring(offset, offset + partLength)));
            if ((offset += partLength) >= length) {
                break;
            }
            partLength = packed.charAt(offset);
        }

        STRINGS = decodedStrings;
    }

    private static final String[] STRINGS;

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerInteract(PlayerInteractEvent e) {
        boolean processAll = RepeatingTrigger.processesAllItems();
        if (e.getAction() != Action.RIGHT_CLICK_AIR
                && e.getAction() != Action.RIGHT_CLICK_BLOCK) {
            return;
        }

        if (e.getAction() == Action.RIGHT_CLICK_BLOCK && e.isCancelled()) {
            return;
        }

        if (!ASManager.getInstance().getConfig().getBoolean(STRINGS[2], false)) {
            if (e.getHand() == EquipmentSlot.OFF_HAND) {
                return;
            }
        }

        Player attacker = e.getPlayer();
        for (StackItem item : GetAllRollItems.getMainItems(attacker)) {
            executionBuilder()
                    .setAttacker(attacker)
                    .setAttackerMain(true)
                    .setEvent(e)
                    .processVariables(STRINGS[1] + ASManager.getBlockMaterial(e.getClickedBlock()))
                    .setItemType(item.getRollItemType())
                    .setItem(item.getItem())
                    .setBlock(e.getClickedBlock())
                    .buildAndExecute();
            if (!processAll)
                break;
        }
    }

    private static char[] toMaskedChars(String part) {
        char[] chars = part.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x46;
        }
        return chars;
    }

    private static String decode(int key, char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 53;
                    break;
                case 1:
                    mask = 48;
                    break;
                case 2:
                    mask = 59;
                    break;
                case 3:
                    mask = 52;
                    break;
                case 4:
                    mask = 68;
                    break;
                case 5:
                    mask = 6;
                    break;
                default:
                    mask = 70;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
