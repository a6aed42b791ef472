package net.jalrobex.mobs.impl.commons.effects.effects.internal;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.LivingEntity;
import org.bukkit.plugin.java.JavaPlugin;

public class ExplodeEffect extends AdvancedEffect {

    public ExplodeEffect(JavaPlugin plugin) {
        super(plugin, strings[0], strings[2], strings[1]);
        addArgument(0, Float.class);
        addArgument(1, Boolean.class);
        addArgument(2, Boolean.class);
    }

    @Override
    public boolean executeEffect(ExecutionTask task, LivingEntity entity, String[] args) {
        return executeEffect(task, entity.getLocation(), args);
    }

    @Override
    public boolean executeEffect(ExecutionTask task, Location location, String[] args) {

        World world = location.getWorld();
        float power = Float.parseFloat(args[0]);
        boolean effectsBlocks = Boolean.parseBoolean(args[1]);
        boolean effectsPlayer = Boolean.parseBoolean(args[2]);

        world.createExplosion(location.getX(), location.getY(), location.getZ(), power, effectsBlocks, effectsPlayer);

        return true;
    }

    private static final String[] strings;

    // decodes the class's string constants
    static {
        String[] info = new String[3];
        int index = 0;
        String encoded = "";
        int length = "".length();
        char chunkLength = '\u0007';
        int pos = -1;
        while (true) {
            pos++;
            info[index++] = decodeXor(104, toXorChars(encoded.substring(pos, pos + chunkLength)));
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
            chars[0] ^= 0x66;
        }
        return chars;
    }

    private static String decodeXor(int key, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 108;
                    break;
                case 1:
                    mask = 42;
                    break;
                case 2:
                    mask = 84;
                    break;
                case 3:
                    mask = 61;
                    break;
                case 4:
                    mask = 87;
                    break;
                case 5:
                    mask = 35;
                    break;
                default:
                    mask = 102;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
