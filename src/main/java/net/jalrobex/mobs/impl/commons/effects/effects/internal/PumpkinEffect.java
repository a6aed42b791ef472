/*
 * Puts a pumpkin on the target's head for args[0] ticks and then restores whatever helmet it wore
 * before. The material name is STRINGS[0] on new versions and STRINGS[1] otherwise. A target
 * already wearing a helmet of that type is left alone. A PumpkinDeathListener receives the old
 * helmet, the pumpkin type, the duration and the entity, and the delayed task reads its playerDied
 * flag to decide whether to restore. For players, the task first walks the armor and inventory as
 * directed by ApplyPotionEffect.getState().
 */
package net.jalrobex.mobs.impl.commons.effects.effects.internal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.jalrobex.mobs.impl.commons.effects.EffectsHandler;
import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.utils.PumpkinDeathListener;
import net.jalrobex.mobs.impl.utils.ASManager;
import net.jalrobex.mobs.impl.utils.nbt.utils.MinecraftVersion;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class PumpkinEffect extends AdvancedEffect {
    private static final String[] STRINGS;

    // Decodes the class's two packed string tables, chunk by chunk, into one array.
    static {
        // Four slots are filled by two loops. The index carries over, so the second table's
        // entries follow the first's.
        String[] decoded = new String[4];
        int index = 0;
        String packed = "";

        int length = packed.length();
        int chunkLength = 14;
        int offset = -1;
        do {
            decoded[index++] = decode(119, unmask(packed.substring(++offset, offset + chunkLength)));
            offset += chunkLength;
            if (offset >= length) break;
            chunkLength = packed.charAt(offset);
        } while (true);

        // The second table resets length, chunk length and offset, and uses key 104 instead of
        // 119.
        packed = "";
        length = packed.length();
        chunkLength = 30;
        offset = -1;
        do {
            decoded[index++] = decode(104, unmask(packed.substring(++offset, offset + chunkLength)));
            offset += chunkLength;
            if (offset >= length) break;
            chunkLength = packed.charAt(offset);
        } while (true);
        STRINGS = decoded;
    }

    public PumpkinEffect(JavaPlugin javaPlugin) {
        // Entry 1 also serves as the material name on older versions.
        super(javaPlugin, STRINGS[1], STRINGS[2], STRINGS[3]);
    }

    @Override
    public boolean executeEffect(ExecutionTask executionTask, LivingEntity livingEntity, String[] args) {
        // The helmet is cloned so the saved copy survives when the slot is overwritten. An empty
        // slot stays null.
        ItemStack itemStack = livingEntity.getEquipment().getHelmet() == null ? null : livingEntity.getEquipment().getHelmet().clone();
        String string = MinecraftVersion.isNew() ? STRINGS[0] : STRINGS[1];
        if (ASManager.isValid(itemStack) && itemStack.getType().name().equalsIgnoreCase(string)) {
            // An existing pumpkin helmet ends the call with success, and no restore task is
            // scheduled.
            return true;
        }
        ItemStack pumpkin = new ItemStack(ASManager.matchMaterial(string, 1, 0));
        // Older versions get Material.PUMPKIN with data value 4 instead of the matched material.
        livingEntity.getEquipment().setHelmet(MinecraftVersion.isNew() ? pumpkin : new ItemStack(Material.PUMPKIN, 1, (short) 4));
        PumpkinDeathListener pumpkinDeathListener = new PumpkinDeathListener(itemStack, pumpkin.getType(), ASManager.parseInt(args[0]), livingEntity);
        // The restore runs args[0] ticks later, the same value the listener was given.
        Bukkit.getScheduler().runTaskLater(EffectsHandler.getInstance(), () -> {
            int state = ApplyPotionEffect.getState();
            // If the listener has flagged a death, nothing is restored.
            if (!pumpkinDeathListener.playerDied) {
                if (livingEntity instanceof Player) {
                    Player player = (Player) livingEntity;
                    List<ItemStack> items = new ArrayList<>();
                    // Armor contents come before the main inventory, so a worn pumpkin is met
                    // before any pumpkin stored in the inventory.
                    items.addAll(Arrays.asList(player.getInventory().getArmorContents()));
                    items.addAll(Arrays.asList(player.getInventory().getContents()));
                    for (ItemStack item : items) {
                        // With a nonzero state, the task returns at the first element, before the
                        // helmet is restored. With state zero, the first pumpkin stack found loses
                        // one item and the loop stops.
                        if (state != 0) {
                            return;
                        }
                        if (item == null) {
                            continue;
                        }
                        if (item.getType() == pumpkin.getType()) {
                            item.setAmount(item.getAmount() - 1);
                            if (state == 0) {
                                break;
                            }
                        }
                        if (state != 0) {
                            break;
                        }
                    }
                }
                // Puts back the cloned original helmet, or null if the head slot was empty.
                livingEntity.getEquipment().setHelmet(itemStack);
            }
        }, ASManager.parseInt(args[0]));
        return true;
    }

    private static char[] unmask(String string) {
        char[] chars = string.toCharArray();
        // Only a one-character chunk is XOR-ed, here with '%'.
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ '%');
        }
        return chars;
    }

    /**
     * Called with key 119 for the first table and 104 for the second. With key 119 at i = 0, the
     * mask is 63 and 119 ^ 63 = 72.
     */
    private static String decode(int key, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 63;
                    break;
                case 1:
                    mask = 97;
                    break;
                case 2:
                    mask = 121;
                    break;
                case 3:
                    mask = 48;
                    break;
                case 4:
                    mask = 25;
                    break;
                case 5:
                    mask = 21;
                    break;
                default:
                    mask = 37;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
