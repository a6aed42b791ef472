/*
 * Spawns a plain vanilla mob as a custom entity and keeps it from being harmed. After the base
 * spawn it strips invisibility, makes the entity invulnerable and gives it effectively permanent
 * fire resistance with the flames hidden. Each move also clears fire ticks. Display mode only
 * broadcasts a fixed text, and animation processing does nothing.
 */
package net.jalrobex.mobs.impl.customMobs.entityInstance;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class VanillaEntityInstance extends CustomEntityInstance {
    private static final String displayText = decodeXorString(70, toXorChars(""));

    public VanillaEntityInstance(String entityType) {
        super(entityType);
    }

    @Override
    public void spawn(Location location) {
        super.spawn(location);
        // Runs after super.spawn, which has to set the base entity first.
        LivingEntity entity = getEntityMeta().getBaseEntity();
        entity.removePotionEffect(PotionEffectType.INVISIBILITY);
        entity.setInvulnerable(true);
        // The arguments are Integer.MAX_VALUE ticks, amplifier 10, not ambient, and no particles.
        entity.addPotionEffect(new PotionEffect(PotionEffectType.FIRE_RESISTANCE, Integer.MAX_VALUE, 10, false, false));
        entity.setVisualFire(false);
    }

    @Override
    public void move() {
        super.move();
        // Reset on every move so that any fire the mob catches never keeps burning.
        getEntityMeta().getBaseEntity().setFireTicks(0);
    }

    @Override
    public void kill() {
        super.kill();
    }

    @Override
    public void setAsDisplay(Location location) {
        // Sends the message to every online player instead of placing a display entity.
        Bukkit.broadcastMessage(displayText);
    }

    @Override
    public void processAnimation() {
    }


    private static char[] toXorChars(String str) {
        char[] c = str.toCharArray();
        if (c.length < 2) {
            c[0] = (char) (c[0] ^ 7);
        }
        return c;
    }

    private static String decodeXorString(int key, char[] x) {
        char[] y = x;
        for  (int i = 0; i < y.length; i++) {
            int keyPart = switch (i % 7) {
                case 0 -> 108;
                case 1 -> 12;
                case 2 -> 102;
                case 3 -> 72;
                case 4 -> 29;
                case 5 -> 40;
                default -> 7;
            };
            y[i] = (char) (y[i] ^ (key ^ keyPart));
        }
        return new String(x).intern();
    }

}
