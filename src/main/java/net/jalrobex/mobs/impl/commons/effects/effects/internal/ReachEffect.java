/*
 * Makes a player strike the first entity along its line of sight within args[0] blocks, calling
 * the server's attack method through handles obtained by reflection. The LivingEntity overload
 * accepts only Players and forwards to the Location overload. That overload ignores the location
 * it receives and uses the builder's main entity as the attacker, which may differ from the entity
 * that was passed in. Every path of the Location overload returns true, whether or not anything
 * was hit.
 */
package net.jalrobex.mobs.impl.commons.effects.effects.internal;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.utils.MathUtils;
import net.jalrobex.mobs.impl.utils.nbt.backend.ReflectionMethod;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.RayTraceResult;

public class ReachEffect extends AdvancedEffect {
    private static final String[] STRINGS;

    // Decodes the class's packed string table, chunk by chunk.
    static {
        String[] decoded = new String[3];
        int index = 0;
        String packed = "";

        int length = packed.length();
        int chunkLength = 36;
        int offset = -1;
        do {
            // Chunk decoding with key 63 and a first chunk of 36 characters.
            decoded[index++] = decode(63, unmask(packed.substring(++offset, offset + chunkLength)));
            offset += chunkLength;
            if (offset >= length) break;
            chunkLength = packed.charAt(offset);
        } while (true);
        STRINGS = decoded;
    }

    public ReachEffect(JavaPlugin javaPlugin) {
        super(javaPlugin, STRINGS[2], STRINGS[0], STRINGS[1]);
        this.addArgument(0, Double.class);
    }

    @Override
    public boolean executeEffect(ExecutionTask executionTask, Location location, String[] args) {
        LivingEntity livingEntity = executionTask.getBuilder().getMain();
        // The upper bound is the view distance in chunks shifted left by 4, that is, times 16
        // blocks. A view distance of 10 gives 160. The lower bound is 0.01.
        double range = MathUtils.clamp(Double.parseDouble(args[0]), 0.01, (double)(Bukkit.getViewDistance() << 4));
        // The filter skips the attacker, whose own hitbox surrounds the ray's starting point.
        // Bukkit returns null when no entity is hit.
        RayTraceResult rayTraceResult = livingEntity.getWorld().rayTraceEntities(livingEntity.getEyeLocation(), livingEntity.getEyeLocation().getDirection(), range, candidate -> candidate != livingEntity);
        if (rayTraceResult == null) return true;
        if (rayTraceResult.getHitEntity() == null) {
            return true;
        }
        // A squared distance below 6.0 means the entities are within about 2.45 blocks, measured
        // between their base locations. Such hits are left alone and still return true.
        if (rayTraceResult.getHitEntity().getLocation().distanceSquared(livingEntity.getLocation()) < 6.0) {
            return true;
        }
        Object targetHandle = ReflectionMethod.CRAFT_Entity_getHandle.run(rayTraceResult.getHitEntity());
        Object attackerHandle = ReflectionMethod.CRAFT_Entity_getHandle.run(livingEntity);
        // The attacker's handle goes first and the target's handle second.
        ReflectionMethod.NMS_EntityPlayer_attack.run(attackerHandle, targetHandle);
        return true;
    }

    @Override
    public boolean executeEffect(ExecutionTask executionTask, LivingEntity livingEntity, String[] args) {
        // Non-player entities are refused with false.
        if (livingEntity instanceof Player) return this.executeEffect(executionTask, livingEntity.getLocation(), args);
        return false;
    }

    private static char[] unmask(String string) {
        char[] chars = string.toCharArray();
        // Only a one-character chunk is XOR-ed, here with 'F'.
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 'F');
        }
        return chars;
    }

    /**
     * Seven-step mask cycle XOR-ed with the key. With key 63 at i = 0, the mask is 62 and 63 ^ 62
     * = 1.
     */
    private static String decode(int key, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 62;
                    break;
                case 1:
                    mask = 4;
                    break;
                case 2:
                    mask = 81;
                    break;
                case 3:
                    mask = 59;
                    break;
                case 4:
                    mask = 77;
                    break;
                case 5:
                    mask = 80;
                    break;
                default:
                    mask = 70;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
