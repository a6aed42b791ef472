/*
 * Applies a potion effect to the target entity from string arguments: args[0] names the type,
 * args[1] gives the amplifier and an optional args[2] gives the duration. The ExecutionTask's
 * builder chooses between a permanent-length effect and a timed one. When the builder is both
 * permanent and removed, any current effect of that type is first taken off. The constructor hands
 * three entries of the static STRINGS table to AdvancedEffect, and Java runs the static block
 * before any instance exists, so the table is filled by then.
 */
package net.jalrobex.mobs.impl.commons.effects.effects.internal;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.utils.ASManager;
import net.jalrobex.mobs.impl.utils.PotionEffectMatcher;

import org.bukkit.entity.LivingEntity;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class PotionOverrideEffect extends AdvancedEffect {
    private static final String[] STRINGS;

    // Decodes the class's packed string table, chunk by chunk.
    static {
        String[] decoded = new String[3];
        int index = 0;
        String packed = "";

        int length = packed.length();
        int chunkLength = 27;
        int offset = -1;
        do {
            // Each pass takes chunkLength characters starting just after offset, runs them through
            // unmask and then decode with key 54, and stores the result. The character right after
            // a chunk holds the next chunk's length: the first chunk spans characters 0 to 26
            // (offset is pre-incremented from -1 to 0), then offset becomes 27 and charAt(27) is
            // read as the next length.
            decoded[index++] = decode(54, unmask(packed.substring(++offset, offset + chunkLength)));
            offset += chunkLength;
            if (offset >= length) break;
            chunkLength = packed.charAt(offset);
        } while (true);
        STRINGS = decoded;
    }

    public PotionOverrideEffect(JavaPlugin javaPlugin) {
        // The table entries go to AdvancedEffect in reverse index order.
        super(javaPlugin, STRINGS[2], STRINGS[1], STRINGS[0]);
    }

    @Override
    public boolean executeEffect(ExecutionTask executionTask, LivingEntity livingEntity, String[] args) {
        // Mode is only consulted on the permanent-and-removed path, where a nonzero mode stops
        // after the removal and zero re-adds the effect.
        int mode = ApplyPotionEffect.getMode();
        PotionEffectType potionEffectType = PotionEffectMatcher.matchPotion(args[0]);
        int amplifier = ASManager.parseInt(args[1]);
        // Permanent builders ignore any duration in args[2] and use ApplyPotionEffect's permanent
        // length.
        if (executionTask.getBuilder().isPermanent()) {
            if (executionTask.getBuilder().isRemoved()) {
                livingEntity.removePotionEffect(potionEffectType);
                if (mode != 0) return true;
            }
            livingEntity.addPotionEffect(new PotionEffect(potionEffectType, ApplyPotionEffect.getPermanentLength(), amplifier));
            return true;
        }
        if (args.length > 2) {
            int duration = ASManager.parseInt(args[2]);
            // Bukkit potion durations are in ticks, so args[2] is a tick count.
            livingEntity.addPotionEffect(new PotionEffect(potionEffectType, duration, amplifier));
            return true;
        }
        // A non-permanent task given only two arguments still receives the permanent length.
        livingEntity.addPotionEffect(new PotionEffect(potionEffectType, ApplyPotionEffect.getPermanentLength(), amplifier));
        return true;
    }

    /**
     * Only a one-character chunk is changed, by XOR-ing it with 0x74. Longer chunks come back as
     * plain character arrays.
     */
    private static char[] unmask(String string) {
        char[] chars = string.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 0x74);
        }
        return chars;
    }

    /**
     * Each character is XOR-ed with key ^ mask, where the mask cycles through seven values by i %
     * 7. With key 54 at i = 0, the mask is 57 and 54 ^ 57 = 15, so that character is XOR-ed with
     * 15. Interning makes equal results share one String instance.
     */
    private static String decode(int key, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 57;
                    break;
                case 1:
                    mask = 34;
                    break;
                case 2:
                    mask = 82;
                    break;
                case 3:
                    mask = 78;
                    break;
                case 4:
                    mask = 18;
                    break;
                case 5:
                    mask = 112;
                    break;
                default:
                    mask = 116;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
