package net.jalrobex.mobs.impl.commons.effects.effects.internal;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.plugin.java.JavaPlugin;

public class SmeltEffect extends AdvancedEffect {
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
            decoded[index++] = decode(75, toCharArray(encoded.substring(position, position + chunkLength)));
            if ((position += chunkLength) >= encodedLength) {
                break;
            }
            chunkLength = encoded.charAt(position);
        }
        strings = decoded;
    }

    public SmeltEffect(JavaPlugin plugin) {
        super(plugin, strings[2], strings[1], strings[0]);
    }

    @Override
    public boolean executeEffect(ExecutionTask executionTask, LivingEntity livingEntity, String[] args) {
        executionTask.getBuilder().getDrops().getSettings().setSmelt(true);
        executionTask.getBuilder().getDrops().getSettings().setBreakBlocks(true);
        return true;
    }

    @Override
    public boolean executeEffect(ExecutionTask executionTask, Location location, String[] args) {
        executionTask.getBuilder().getDrops().getSettings().setSmelt(true);
        executionTask.getBuilder().getDrops().getSettings().setBreakBlocks(true);
        return true;
    }

    private static char[] toCharArray(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x74;
        }
        return chars;
    }

    private static String decode(int key, char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 100;
                    break;
                case 1:
                    mask = 43;
                    break;
                case 2:
                    mask = 87;
                    break;
                case 3:
                    mask = 85;
                    break;
                case 4:
                    mask = 76;
                    break;
                case 5:
                    mask = 21;
                    break;
                default:
                    mask = 116;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
