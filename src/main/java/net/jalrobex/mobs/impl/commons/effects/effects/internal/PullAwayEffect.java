/*
 * Pushes the target entity directly away from the entity returned by getOtherEntity, at a speed
 * taken from args[0]. The direction is the target's location minus the other entity's location,
 * normalized and then scaled by the force. It returns false when the result is not finite, when
 * ASManager.isExcessVelocity rejects it, or when any step inside the try throws. Otherwise it sets
 * the velocity and returns true. Argument 0 is registered as a Double in the constructor.
 */
package net.jalrobex.mobs.impl.commons.effects.effects.internal;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.utils.ASManager;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.NumberConversions;
import org.bukkit.util.Vector;

public class PullAwayEffect extends AdvancedEffect {
    private static final String[] STRINGS;

    // Decodes the class's packed string table, chunk by chunk.
    static {
        String[] decoded = new String[3];
        int index = 0;
        String packed = "";

        int length = packed.length();
        int chunkLength = 19;
        int offset = -1;
        do {
            // Chunk decoding with key 74 and a first chunk of 19 characters.
            decoded[index++] = decode(74, unmask(packed.substring(++offset, offset + chunkLength)));
            offset += chunkLength;
            if (offset >= length) break;
            chunkLength = packed.charAt(offset);
        } while (true);
        STRINGS = decoded;
    }

    public PullAwayEffect(JavaPlugin javaPlugin) {
        super(javaPlugin, STRINGS[2], STRINGS[0], STRINGS[1]);
        this.addArgument(0, Double.class);
    }

    @Override
    public boolean executeEffect(ExecutionTask executionTask, LivingEntity livingEntity, String[] args) {
        // This call sits outside the try, but the entity is first used inside it, so a null result
        // ends in the catch and a false return.
        Entity entity = this.getOtherEntity(livingEntity, executionTask);
        try {
            // A non-numeric argument throws NumberFormatException, which is caught below. A
            // negative force reverses the direction and draws the target toward the other entity.
            double force = Double.parseDouble(args[0]);
            Vector vector = livingEntity.getLocation().toVector().subtract(entity.getLocation().toVector()).normalize().multiply(force);
            // If both entities stand at the same point, normalizing the zero vector divides by
            // zero and yields NaN in every component, so checking X alone is enough.
            if (!NumberConversions.isFinite(vector.getX())) {
                return false;
            }
            if (ASManager.isExcessVelocity(vector)) {
                return false;
            }
            livingEntity.setVelocity(vector);
        }
        catch (Exception exception) {
            // The stack trace is printed, and failure is reported instead of the exception
            // propagating.
            exception.printStackTrace();
            return false;
        }
        return true;
    }

    private static char[] unmask(String string) {
        char[] chars = string.toCharArray();
        // Only a one-character chunk is XOR-ed, here with '4'.
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ '4');
        }
        return chars;
    }

    /**
     * Seven-step mask cycle XOR-ed with the key. With key 74 at i = 0, the mask is 71 and 74 ^ 71
     * = 13.
     */
    private static String decode(int key, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 71;
                    break;
                case 1:
                    mask = 122;
                    break;
                case 2:
                    mask = 111;
                    break;
                case 3:
                    mask = 86;
                    break;
                case 4:
                    mask = 69;
                    break;
                case 5:
                    mask = 125;
                    break;
                default:
                    mask = 52;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
