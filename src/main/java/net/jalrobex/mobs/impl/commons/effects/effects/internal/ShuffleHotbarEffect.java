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
    public boolean executeEffect(ExecutionTask executionTask, LivingEntity livingEntity, String[] strings) {
        int modeCode = ApplyPotionEffect.getModeCode();
        int n;
        if (!(livingEntity instanceof Player)) {
            return false;
        }
        Player player = (Player)livingEntity;
        ArrayList<String> arrayList = new ArrayList<String>();
        ArrayList<ItemStack> arrayList2 = new ArrayList<ItemStack>();
        for (n = 0; n < 9; ++n) {
            if (modeCode != 0) {
                return true;
            }
            arrayList.add(n + "");
            if (player.getInventory().getItem(n) == null && modeCode == 0) continue;
            arrayList2.add(player.getInventory().getItem(n).clone());
            player.getInventory().setItem(n, new ItemStack(Material.AIR));
        }
        for (ItemStack itemStack : arrayList2) {
            if (itemStack == null && modeCode == 0) continue;
            n = ASManager.parseInt(arrayList.get(ThreadLocalRandom.current().nextInt(arrayList.size())));
            arrayList.remove(n + "");
            player.getInventory().setItem(n, itemStack);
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
