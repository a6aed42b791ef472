package net.jalrobex.mobs.impl.commons.effects.mechanics.triggers.internal;

import net.jalrobex.mobs.impl.commons.effects.actions.AdvancedTrigger;
import net.jalrobex.mobs.impl.commons.effects.actions.utils.RollItemType;
import net.jalrobex.mobs.impl.utils.nbt.utils.MinecraftVersion;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/**
 * Swinging trigger
 */
public class SwingTrigger extends AdvancedTrigger {

    private static final String[] STRINGS;

    static {
        String[] decoded = new String[5];
        int index = 0;
        String data = "";
        int length = "".length();
        char chunkLength = '\u0003';
        int pos = -1;
        outer:
        while (true) {
            int key = 98;
            pos++;
            String chunk = data.substring(pos, pos + chunkLength);
            int state = -1;
            while (true) {
                String value = decode(key, toChars(chunk));
                switch (state) {
                    case 0:
                        decoded[index++] = value;
                        if ((pos += chunkLength) < length) {
                            chunkLength = data.charAt(pos);
                            break;
                        }
                        STRINGS = decoded;
                        break outer;
                    default:
                        decoded[index++] = value;
                        if ((pos += chunkLength) < length) {
                            chunkLength = data.charAt(pos);
                            continue outer;
                        }
                        // second encoded block
                        data = "";
                        length = "".length();
                        chunkLength = '\u0011';
                        pos = -1;
                        break;
                }
                key = 43;
                pos++;
                chunk = data.substring(pos, pos + chunkLength);
                state = 0;
            }
        }
    }

    public SwingTrigger() {
        super(STRINGS[4]);
        setDescription(STRINGS[1]);
    }

    /**
     * Handle interaction.
     * @param e - Event
     */
    @SuppressWarnings({"ConstantConditions", "deprecation"})
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerInteract(PlayerInteractEvent e) {
        boolean flowFlag = RepeatingTrigger.isFlowFlagSet();
        if (e.getItem() == null) return;
        if (e.getAction() != Action.LEFT_CLICK_BLOCK && e.getAction() != Action.LEFT_CLICK_AIR) return;
        if (MinecraftVersion.getVersionNumber() >= 190){
            if (e.getHand() == EquipmentSlot.OFF_HAND) return;
        }

        Player player = e.getPlayer();
        ItemStack item = e.getPlayer().getInventory().getItemInMainHand();

        String eventName; Location location;
        if (e.getClickedBlock() == null) {
            eventName = STRINGS[0];
            location = player.getLocation();
            if (!flowFlag) {
                eventName = e.getClickedBlock().getType().name();
                location = e.getClickedBlock().getLocation().add(0.5, 0.5, 0.5);
            }
        } else {
            eventName = e.getClickedBlock().getType().name();
            location = e.getClickedBlock().getLocation().add(0.5, 0.5, 0.5);
        }

        executionBuilder().setAttacker(player)
                .setAttackerMain(true)
                .setBlock(location.getBlock())
                .processVariables(STRINGS[2] + eventName, STRINGS[3]
                        + location.getX() + ""
                        + location.getY() + ""
                        + location.getZ())
                .setEvent(e)
                .setItemType(RollItemType.HAND)
                .setItem(item)
                .buildAndExecute();
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x19;
        }
        return chars;
    }

    private static String decode(int key, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 99;
                    break;
                case 1:
                    mask = 94;
                    break;
                case 2:
                    mask = 66;
                    break;
                case 3:
                    mask = 98;
                    break;
                case 4:
                    mask = 40;
                    break;
                case 5:
                    mask = 87;
                    break;
                default:
                    mask = 25;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
