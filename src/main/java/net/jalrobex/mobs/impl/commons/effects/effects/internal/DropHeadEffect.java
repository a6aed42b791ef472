package net.jalrobex.mobs.impl.commons.effects.effects.internal;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.utils.ASManager;
import net.jalrobex.mobs.impl.utils.ColorUtils;
import net.jalrobex.mobs.impl.utils.EntityHead;
import net.jalrobex.mobs.impl.utils.items.ItemBuilder;

import org.apache.commons.lang.WordUtils;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class DropHeadEffect extends AdvancedEffect {

    public DropHeadEffect(JavaPlugin plugin) {
        super(plugin, strings[3], strings[0], strings[1]);
    }

    @Override
    public boolean executeEffect(ExecutionTask task, LivingEntity entity, String[] args) {
        ItemStack head = null;
        if (entity instanceof Player) {
            try {
                head = new ItemBuilder(ASManager.matchMaterial(strings[2], 1, 3)).setSkullOwner(entity.getName()).toItemStack();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ItemStack type = EntityHead.matchFromName(entity.getType().name());
            if (type == null) return true;
            String readable = WordUtils.capitalizeFully(entity.getType().name().replaceAll("", " "));
            head = new ItemBuilder(type).setName(ColorUtils.format(strings[5] + readable + strings[4])).toItemStack();
        }

        if (head != null) {
            ASManager.dropItem(entity.getLocation(), head);
        }

        return true;
    }

    private static final String[] strings;

    // decodes the class's string constants, from two encoded blocks with different keys
    static {
        String[] info = new String[6];
        int index = 0;
        String encoded = "";
        int length = "".length();
        char chunkLength = '\u0017';
        int pos = -1;
        int key = 24;
        boolean secondBlock = false;
        while (true) {
            pos++;
            info[index++] = decodeXor(key, toXorChars(encoded.substring(pos, pos + chunkLength)));
            if ((pos += chunkLength) < length) {
                chunkLength = encoded.charAt(pos);
                continue;
            }
            if (secondBlock) {
                break;
            }
            encoded = "";
            length = "".length();
            chunkLength = '\u0005';
            pos = -1;
            key = 45;
            secondBlock = true;
        }
        strings = info;
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x24;
        }
        return chars;
    }

    private static String decodeXor(int key, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 74;
                    break;
                case 1:
                    mask = 81;
                    break;
                case 2:
                    mask = 68;
                    break;
                case 3:
                    mask = 73;
                    break;
                case 4:
                    mask = 88;
                    break;
                case 5:
                    mask = 48;
                    break;
                default:
                    mask = 36;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
