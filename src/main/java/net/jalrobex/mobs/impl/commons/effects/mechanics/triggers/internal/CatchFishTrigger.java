package net.jalrobex.mobs.impl.commons.effects.mechanics.triggers.internal;

import net.jalrobex.mobs.impl.commons.effects.actions.AdvancedTrigger;
import net.jalrobex.mobs.impl.commons.effects.actions.utils.GetAllRollItems;
import net.jalrobex.mobs.impl.commons.effects.actions.utils.StackItem;

import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.inventory.ItemStack;

public class CatchFishTrigger extends AdvancedTrigger {
    public CatchFishTrigger() {
        super(encodedStrings[2]);
        setDescription(encodedStrings[1]);
    }
    @EventHandler(priority = EventPriority.HIGHEST,ignoreCancelled = true)
    public void onPlayerFish(PlayerFishEvent e) {
        boolean isRepeating = RepeatingTrigger.isRepeating();
        if (!e.getState().name().startsWith(encodedStrings[4])) return;
        Player player = e.getPlayer();
        if (player.isDead() || !player.isValid()) return;

        if (e.getCaught() instanceof Item) {
            if (e.getCaught().getTicksLived() > 0) return;
            if (!(e.getCaught() instanceof Item)) return;
        }

        for (StackItem item : GetAllRollItems.getItemsInHands(player)) {
            if (item.item == null) continue;
            if (item.item.getType() != Material.FISHING_ROD && !isRepeating) continue;
            executionBuilder()
                    .setAttacker(e.getPlayer())
                    .setAttackerMain(true)
                    .setVictim(e.getCaught() instanceof LivingEntity ? (LivingEntity) e.getCaught() : null)
                    .setEvent(e)
                    .addDrops(e.getHook().getLocation(), e.getCaught() instanceof Item ? ((Item) e.getCaught()).getItemStack() : new ItemStack(Material.AIR))
                    .processVariables(encodedStrings[3] + e.getExpToDrop() + "", encodedStrings[5] + (e.getCaught() instanceof Item ? ((Item) e.getCaught()).getItemStack().getType()
                    : e.getCaught() != null ? e.getCaught().getType() : encodedStrings[0]))
                    .setItemType(item.getRollItemType()).setItem(item.getItem())
                    .buildAndExecute();
            if (isRepeating) break;
        }
    }

    private static final String[] encodedStrings;
    static {
        encodedStrings = decodeArray();
    }

    // Decodes the string table, which is stored in two encoded blocks with different seeds.
    private static String[] decodeArray() {
        final int totalCount = 6;

        final String[] result = new String[totalCount];
        int count = 0;
        String str = "";
        int strLength = str.length();
        char partLength = '\u0004';
        int seed = 105;
        int i = -1;
        boolean secondBlock = false;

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
            partLength = '\u0006';
            i = -1;
            seed = 38;
            secondBlock = true;
        }

        return result;
    }

    private static char[] preparePartName(String part) {
        char[] chars = part.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char)(chars[0] ^ 118);
        }
        return chars;
    }

    private static String decodePart(int seed, char[] chars) {
        for (int xorPos = 0; chars.length > xorPos; xorPos++) {
            int key;
            switch (xorPos % 7) {
                case 0:
                    key = 6;
                    break;
                case 1:
                    key = 116;
                    break;
                case 2:
                    key = 77;
                    break;
                case 3:
                    key = 119;
                    break;
                case 4:
                    key = 2;
                    break;
                case 5:
                    key = 88;
                    break;
                default:
                    key = 118;
                    break;
            }
            chars[xorPos] = (char)(chars[xorPos] ^ (seed ^ key));
        }
        return new String(chars).intern();
    }
}
