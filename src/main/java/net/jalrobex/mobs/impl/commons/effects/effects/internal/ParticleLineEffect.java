/*
 * Draws a line of particles between the task's main entity and a target location, using three
 * positional arguments: a particle, a radius value handed to the particle call, and the number of
 * points. The entity variant aims at the entity's eye location and hands off to the location
 * variant. That variant picks the start point, spaces the points evenly along the line, and plays
 * one particle burst at each point. A static initializer fills the string table before the
 * constructor reads it for its superclass arguments.
 */
package net.jalrobex.mobs.impl.commons.effects.effects.internal;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.utils.ASManager;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.entity.LivingEntity;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

public class ParticleLineEffect
    extends AdvancedEffect {

    private static final String[] strings;

    public ParticleLineEffect(JavaPlugin plugin) {
        super(plugin, strings[1], strings[2], strings[0]);

        // Argument types are registered by index, matching the positions read from the arguments
        // array in executeEffect.
        addArgument(0, Particle.class);
        addArgument(1, Integer.class);
        addArgument(2, Integer.class);
    }

    @Override
    public boolean executeEffect(ExecutionTask task, LivingEntity entity, String[] arguments) {
        executeEffect(task, entity.getEyeLocation(), arguments);
        return true;
    }

    @Override
    public boolean executeEffect(ExecutionTask task, Location location, String[] arguments) {
        int modeCode = ApplyPotionEffect.getModeCode();
        String particle = arguments[0];
        int radius = ASManager.parseInt(arguments[1]);
        int lines = ASManager.parseInt(arguments[2]);

        // When the target is the main entity's own location, the line starts at the task's other
        // entity instead, so it does not run from a point to itself.
        Location fromLoc = task.getBuilder().getMain().getLocation().equals(location)
                ? getOtherEntity(task.getBuilder().getMain(), task).getLocation()
                : task.getBuilder().getMain().getLocation();

        // This is the step between points. For example, a distance of 10 with 5 lines gives 2.0,
        // so points fall at 0, 2, 4, 6 and 8 blocks from the start; the target end is not drawn,
        // because i stops at lines - 1.
        double passes = fromLoc.distance(location) / lines;

        for(int i = 0; i < lines; i++) {
            Location newLoc = fromLoc.clone();
            // The unit direction from start to target is scaled by the step count times the step
            // length.
            Vector add = location.toVector().subtract(fromLoc.toVector()).normalize().multiply(i * passes);
            newLoc.add(add.getX(), add.getY(), add.getZ());

            ASManager.playEffect(particle, 0, radius, newLoc);
            // A nonzero mode code stops the loop after i = 0, so only the start point gets
            // particles.
            if(modeCode != 0) break;
        }
        return true;
    }

    // Decodes the packed string table; each chunk after the first is preceded by its length
    static {
        // Chunks are stored in decode order. The first uses the literal length below, and each
        // later one uses the character right after the previous chunk.
        String[] decoded = new String[3];
        int index = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char chunkLength = '\u001f';
        int position = -1;
        while (true) {
            position++;
            String value = decodeString(50, toXorChars(encoded.substring(position, position + chunkLength)));
            decoded[index++] = value;
            if ((position += chunkLength) >= encodedLength) {
                break;
            }
            chunkLength = encoded.charAt(position);
        }
        strings = decoded;
    }

    /**
     * Each character is XORed with the key combined with one of seven masks chosen by i % 7, so
     * the pattern repeats every seven characters; the array is changed in place and the result is
     * interned.
     */
    private static String decodeString(final int key, final char[] chars) {
        int i = 0;
        while (i < chars.length) {
            int mask;
            switch (i % 7) {
                case 0: {
                    mask = 3;
                    break;
                }
                case 1: {
                    mask = 56;
                    break;
                }
                case 2: {
                    mask = 96;
                    break;
                }
                case 3: {
                    mask = 57;
                    break;
                }
                case 4: {
                    mask = 7;
                    break;
                }
                case 5: {
                    mask = 106;
                    break;
                }
                default: {
                    mask = 26;
                    break;
                }
            }
            chars[i] = (char)(chars[i] ^ (key ^ mask));
            i++;
        }
        return new String(chars).intern();
    }

    /**
     * A one-character chunk gets an extra XOR with the same value as the default mask case; longer
     * chunks pass through unchanged.
     */
    private static char[] toXorChars(final String value) {
        final char[] charArray = value.toCharArray();
        if (charArray.length < 2) {
            charArray[0] ^= 26;
        }
        return charArray;
    }
}
