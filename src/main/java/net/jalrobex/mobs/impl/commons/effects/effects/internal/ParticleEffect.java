/*
 * Plays a particle effect at a location, or at an entity's position, from three string arguments:
 * a particle name, a whole count and a numeric offset. The entity variant only looks up the
 * location and delegates to the location variant, so both paths share one parsing routine. Three
 * descriptor strings are decoded once at class load and passed to the superclass in the order 1,
 * 2, 0.
 */
package net.jalrobex.mobs.impl.commons.effects.effects.internal;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.utils.ASManager;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.entity.LivingEntity;
import org.bukkit.plugin.java.JavaPlugin;

public class ParticleEffect extends AdvancedEffect {
    private static final String[] STRINGS;

    static {
        String[] decoded = new String[3];
        int index = 0;
        String encoded = "";
        int length = "".length();
        char partLength = '\u001f';
        int offset = -1;
        // Each part's length is the char preceding it, apart from the first, which uses the
        // initial partLength. offset begins at -1 and is incremented before each cut to skip that
        // length char.
        while (true) {
            offset++;
            decoded[index++] = decode(44, toChars(encoded.substring(offset, offset + partLength)));
            if ((offset += partLength) >= length) {
                break;
            }
            partLength = encoded.charAt(offset);
        }
        STRINGS = decoded;
    }

    // arg1 is particle
    public ParticleEffect(JavaPlugin plugin) {
        super(plugin, STRINGS[1], STRINGS[2], STRINGS[0]);
        // Registers the expected type for each argument index: a Particle, then an Integer, then a
        // Double.
        addArgument(0, Particle.class);
        addArgument(1, Integer.class);
        addArgument(2, Double.class);
    }

    @Override
    public boolean executeEffect(ExecutionTask task, LivingEntity entity, String[] args) {
        Location location = entity.getLocation();
        // Uses the entity's current location, so the particles appear wherever the entity stands
        // when the effect runs.
        executeEffect(task, location, args);
        return true;
    }

    @Override
    public boolean executeEffect(ExecutionTask task, Location loc, String[] args) {
        // The particle is passed on as its raw name string, not converted to a Particle value
        // here.
        String type = args[0];
        int typeSize = ASManager.parseInt(args[1]);
        // The value is parsed as a float and truncated toward zero: "1.9" gives 1 and "-0.7" gives
        // 0, so any offset below 1 becomes 0.
        int offset = (int) Float.parseFloat(args[2]);

        // The offset is passed before the count, the reverse of their order in args.
        ASManager.playEffect(type, offset, typeSize, loc);
        return true;
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x1d;
        }
        return chars;
    }

    private static String decode(int key, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            // Positions 0 to 6 each get their own mask and then repeat, so index 10 uses the mask
            // of index 3.
            switch (i % 7) {
                case 0:
                    mask = 53;
                    break;
                case 1:
                    mask = 9;
                    break;
                case 2:
                    mask = 125;
                    break;
                case 3:
                    mask = 49;
                    break;
                case 4:
                    mask = 49;
                    break;
                case 5:
                    mask = 127;
                    break;
                default:
                    mask = 29;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
