package net.jalrobex.mobs.impl.commons.effects.effects.internal;

import java.util.Objects;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.utils.ItemDurability;

import org.bukkit.Material;
import org.bukkit.entity.LivingEntity;
import org.bukkit.plugin.java.JavaPlugin;

public class RepairEffect extends AdvancedEffect {

    public RepairEffect(JavaPlugin plugin) {
        super(plugin, effectNames[2], effectNames[1], effectNames[0]);
    }

    @Override
    public boolean executeEffect(ExecutionTask effectTask, LivingEntity target, String[] arguments) {
        if (target.isDead() || !target.isValid()) return true;
        if (Objects.equals(effectTask.getBuilder().getItem().getType(), Material.TRIDENT)) return true;
        ItemDurability itemDurability = new ItemDurability(effectTask.getBuilder().getItem());
        itemDurability.repairItem();

        effectTask.getBuilder().setItem(itemDurability.getItemStack());
        updateItem(target, itemDurability.getItemStack(), effectTask.getBuilder().getItemType());
        return true;
    }

    private static final String[] effectNames;

    // Decodes the packed effect name strings; each part's length is stored before it.
    static {
        String[] names = new String[3];
        int index = 0;
        String encoded = "";
        int length = "".length();
        char partLength = '\u0002';
        int position = -1;
        while (true) {
            position++;
            String part = decodeString(45, prepareChars(encoded.substring(position, position + partLength)));
            names[index++] = part;
            if ((position += partLength) >= length) {
                break;
            }
            partLength = encoded.charAt(position);
        }
        effectNames = names;
    }

    private static char[] prepareChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x25;
        }
        return chars;
    }

    private static String decodeString(int key, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 61;
                    break;
                case 1:
                    mask = 110;
                    break;
                case 2:
                    mask = 1;
                    break;
                case 3:
                    mask = 50;
                    break;
                case 4:
                    mask = 127;
                    break;
                case 5:
                    mask = 40;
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
