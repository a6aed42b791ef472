package net.jalrobex.mobs.impl.commons.effects.effects.internal;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.utils.ASManager;

import org.bukkit.Material;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class ShuffleHotbarEffect extends AdvancedEffect {
    private static final String[] strings;

    // decodes the packed string table
    static {
        String[] decoded = new String[3];
        int index = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0002';
        int position = -1;
        while (true) {
            position++;
            decoded[index++] = decode(77, toCharArray(encoded.substring(position, position + chunkLength)));
            if ((position += chunkLength) >= encodedLength) {
                break;
            }
            chunkLength = encoded.charAt(position);
        }
        strings = decoded;
    }

    public ShuffleHotbarEffect(JavaPlugin plugin) {
        super(plugin, strings[2], strings[1], strings[0]);
    }

    @Override
    public boolean executeEffect(ExecutionTask executionTask, LivingEntity livingEntity, String[] args) {
        int modeCode = ApplyPotionEffect.getModeCode();
        int slot;
        if (!(livingEntity instanceof Player)) {
            return false;
        }
        Player player = (Player)livingEntity;
        ArrayList<String> freeSlots = new ArrayList<String>();
        ArrayList<ItemStack> hotbarItems = new ArrayList<ItemStack>();
        for (slot = 0; slot < 9; ++slot) {
            if (modeCode != 0) {
                return true;
            }
            freeSlots.add(slot + "");
            if (player.getInventory().getItem(slot) == null && modeCode == 0) continue;
            hotbarItems.add(player.getInventory().getItem(slot).clone());
            player.getInventory().setItem(slot, new ItemStack(Material.AIR));
        }
        for (ItemStack itemStack : hotbarItems) {
            if (itemStack == null && modeCode == 0) continue;
            slot = ASManager.parseInt(freeSlots.get(ThreadLocalRandom.current().nextInt(freeSlots.size())));
            freeSlots.remove(slot + "");
            player.getInventory().setItem(slot, itemStack);
            if (modeCode == 0) {
                continue;
            }
            break;
        }
        return true;
    }

    private static char[] toCharArray(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x23;
        }
        return chars;
    }

    private static String decode(int key, char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 66;
                    break;
                case 1:
                    mask = 66;
                    break;
                case 2:
                    mask = 94;
                    break;
                case 3:
                    mask = 73;
                    break;
                case 4:
                    mask = 13;
                    break;
                case 5:
                    mask = 24;
                    break;
                default:
                    mask = 35;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
