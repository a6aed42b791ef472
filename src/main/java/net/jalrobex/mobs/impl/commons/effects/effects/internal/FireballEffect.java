/*
 * Spawns a fireball that cannot set fires and has no explosion power, at a given location or at a
 * living entity's location. The entity overload forwards to the location overload, so both paths
 * behave the same. The velocity given to the fireball is the gap between the requested location
 * and the position the fireball actually spawned at. A velocity that ASManager rejects makes the
 * effect return false.
 */
package net.jalrobex.mobs.impl.commons.effects.effects.internal;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.utils.ASManager;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.LivingEntity;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

public class FireballEffect extends AdvancedEffect {
    public FireballEffect(JavaPlugin plugin) {
        super(plugin, decodedStrings[1], decodedStrings[0], decodedStrings[2]);
    }

    @Override
    public boolean executeEffect(ExecutionTask task, LivingEntity entity, String[] args) {
        // Uses the entity's current location, so the fireball appears at the entity and not at a
        // remote target.
        return this.executeEffect(task, entity.getLocation(), args);
    }

    @Override
    public boolean executeEffect(ExecutionTask task, Location location, String[] args) {
        // Casts because spawnEntity returns a generic Entity and FIREBALL produces a Fireball.
        Fireball fireball = (Fireball) location.getWorld().spawnEntity(location, EntityType.FIREBALL);
        fireball.setIsIncendiary(false);
        // A yield of zero gives no explosion power. Together with the non-incendiary flag, impact
        // does no block or fire damage.
        fireball.setYield(0);

        // targetLoc is the requested point. damageLoc is where the fireball ended up after
        // spawning. Their difference is the velocity applied below.
        Vector targetLoc = new Vector(location.getX(), location.getY(), location.getZ());
        Vector damageLoc = new Vector(fireball.getLocation().getX(), fireball.getLocation().getY(), fireball.getLocation().getZ());

        // Check if excess velocity
        try {
            // The excess check runs before any velocity is set. On false, the already spawned
            // fireball keeps its default motion.
            if (ASManager.isExcessVelocity(targetLoc.clone().subtract(damageLoc)))
                return false;
        } catch (Exception e) {
            // Rethrows unchanged, so any exception from the check reaches the caller.
            throw e;
        }

        fireball.setVelocity(targetLoc.clone().subtract(damageLoc));

        // Teleports the fireball to its own position and then sets the same velocity again. A
        // failure of that second set is swallowed, so the effect still returns true.
        fireball.teleport(fireball.getLocation());

        try {
            fireball.setVelocity(targetLoc.clone().subtract(damageLoc));
        } catch (Exception ignored) {
        }

        // Yield is set to zero again after the teleport and velocity changes, just before
        // reporting success.
        fireball.setYield(0);

        return true;
    }

    private static final String[] decodedStrings;
    static {
        String[] strings = new String[3];
        int index = 0;
        String value = "";
        int valueSize = value.length();
        int charSize = 16;
        int position = -1;
        while (true) {
            position++;
            String extractedString = value.substring(position, position += charSize);
            char[] chars = extractedString.toCharArray();
            if (chars.length < 2)
                chars[0] ^= 0x4A;
            strings[index++] = decString(23, chars);
            if (position >= valueSize)
                break;
            charSize = value.charAt(position);
        }
        decodedStrings = strings;
    }
    private static String decString(int i, char[] chars) {
        int length = chars.length;
        int s = i;
        int n = 0;
        while (true) {
            int k = length;
            char[] crypChars = chars;
            int crypKey = s;
            length = k;
            if (k <= n)
                return new String(chars).intern();
            switch (n % 7) {
                case 0: i = 96;
                break;
                case 1: i = 3;
                break;
                case 2: i = 12;
                break;
                case 3: i = 110;
                break;
                case 4: i = 14;
                break;
                case 5: i = 35;
                break;
                default: i = 74;
                break;
            }
            crypChars[n] = (char)(crypChars[n] ^ s ^ i);
            n++;
        }
    }
}
