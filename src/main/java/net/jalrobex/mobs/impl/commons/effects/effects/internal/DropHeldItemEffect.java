package net.jalrobex.mobs.impl.commons.effects.effects.internal;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.utils.ASManager;

import org.bukkit.Material;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class DropHeldItemEffect extends AdvancedEffect {

    public DropHeldItemEffect(JavaPlugin plugin) {
        super(plugin, strings[1], strings[2], strings[0]);
    }

    @Override
    public boolean executeEffect(ExecutionTask task, LivingEntity entity, String[] args) {
        if (entity.getEquipment() == null || entity.getEquipment().getItemInMainHand() == null) return true;

        ItemStack item = entity.getEquipment().getItemInMainHand().clone();

        entity.getEquipment().setItemInMainHand(new ItemStack(Material.AIR));
        ASManager.dropItem(entity.getLocation(), item);
        return true;
    }

    private static final String[] strings;

    // decodes the class's string constants
    static {
        String[] info = new String[3];
        int index = 0;
        String encoded = "";
        int length = "".length();
        char chunkLength = '\u0002';
        int pos = -1;
        while (true) {
            pos++;
            info[index++] = decodeXor(38, toXorChars(encoded.substring(pos, pos + chunkLength)));
            if ((pos += chunkLength) >= length) {
                break;
            }
            chunkLength = encoded.charAt(pos);
        }
        strings = info;
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x3b;
        }
        return chars;
    }

    private static String decodeXor(int key, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 84;
                    break;
                case 1:
                    mask = 35;
                    break;
                case 2:
                    mask = 50;
                    break;
                case 3:
                    mask = 39;
                    break;
                case 4:
                    mask = 104;
                    break;
                case 5:
                    mask = 123;
                    break;
                default:
                    mask = 59;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
