/*
 * Spawns a projectile at the target's eye location and launches it along the target's view
 * direction, with the target set as its shooter. The constructor registers argument 0 as an
 * EntityType with AdvancedEffect. Execution returns false when args[0] names no entity type or a
 * type whose entity class is not a Projectile, and returns true after a launch. The static block
 * fills STRINGS before the constructor reads entries 2, 0 and 1.
 */
package net.jalrobex.mobs.impl.commons.effects.effects.internal;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;

import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Projectile;
import org.bukkit.plugin.java.JavaPlugin;

public class ProjectileEffect extends AdvancedEffect {
    private static final String[] STRINGS;

    // Decodes the class's packed string table, chunk by chunk.
    static {
        String[] decoded = new String[3];
        int index = 0;
        String packed = "";

        int length = packed.length();
        int chunkLength = 17;
        int offset = -1;
        do {
            // Same chunk scheme as the other effects, here with key 124 and a first chunk of 17
            // characters.
            decoded[index++] = decode(124, unmask(packed.substring(++offset, offset + chunkLength)));
            offset += chunkLength;
            if (offset >= length) break;
            chunkLength = packed.charAt(offset);
        } while (true);
        STRINGS = decoded;
    }

    public ProjectileEffect(JavaPlugin javaPlugin) {
        super(javaPlugin, STRINGS[2], STRINGS[0], STRINGS[1]);
        // Declares argument 0 as an EntityType.
        this.addArgument(0, EntityType.class);
    }

    @Override
    public boolean executeEffect(ExecutionTask executionTask, LivingEntity livingEntity, String[] args) {
        // EntityType.fromName returns null for an unknown name, which the check below turns into a
        // false result.
        EntityType entityType = EntityType.fromName(args[0]);
        if (entityType == null || !Projectile.class.isAssignableFrom(entityType.getEntityClass())) {
            return false;
        }
        // The cast holds because the check above ensured the type's entity class is a Projectile
        // subtype.
        Projectile projectile = (Projectile)livingEntity.getWorld().spawnEntity(livingEntity.getEyeLocation(), entityType);
        projectile.setShooter(livingEntity);
        // getDirection yields a unit vector, so the projectile starts at a speed of 1.5 blocks per
        // tick.
        projectile.setVelocity(livingEntity.getEyeLocation().getDirection().multiply(1.5));
        return true;
    }

    private static char[] unmask(String string) {
        char[] chars = string.toCharArray();
        if (chars.length < 2) {
            // Only a one-character chunk is XOR-ed, here with 0x62.
            chars[0] = (char) (chars[0] ^ 0x62);
        }
        return chars;
    }

    /**
     * XORs each character with key ^ mask, using a seven-step mask cycle. With key 124 at i = 0,
     * the mask is 77 and 124 ^ 77 = 49.
     */
    private static String decode(int key, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 77;
                    break;
                case 1:
                    mask = 66;
                    break;
                case 2:
                    mask = 67;
                    break;
                case 3:
                    mask = 42;
                    break;
                case 4:
                    mask = 78;
                    break;
                case 5:
                    mask = 44;
                    break;
                default:
                    mask = 98;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
