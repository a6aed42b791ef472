/*
 * Applies damage, healing and player revival to Bukkit entities. Event damage either subtracts
 * health directly when armor is ignored, or runs through the chain of damage overloads that ends
 * in the four-argument version calling entity.damage. The static skipNativeDamage flag is shared
 * by every instance and decides whether an extra reflective damage call on the server entity
 * follows. Dead entities and those at zero health are left untouched by damage and heal.
 */
package net.jalrobex.mobs.impl.commons.effects.actions.handlers;

import net.jalrobex.mobs.impl.commons.effects.EffectsHandler;
import net.jalrobex.mobs.impl.utils.MathUtils;
import net.jalrobex.mobs.impl.utils.nbt.backend.ClassWrapper;
import net.jalrobex.mobs.impl.utils.nbt.backend.ReflectionMethod;

import org.bukkit.Location;
import org.bukkit.entity.Damageable;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.scheduler.BukkitRunnable;

public class DamageHandler {

    /**
     * Defaults to true, so the reflective server-side damage step is skipped until
     * setSkipNativeDamage(false) is called.
     */
    private static boolean skipNativeDamage = true;

    /**
     * Does nothing when the event's entity is not Damageable, and takes the damager only from
     * EntityDamageByEntityEvent.
     */
    public void damage(EntityDamageEvent event, double amount, boolean ignoreArmor) {
        if (!(event.getEntity() instanceof Damageable))
            return;

        Entity damager = event instanceof EntityDamageByEntityEvent
                ? ((EntityDamageByEntityEvent) event).getDamager() : null;

        if (ignoreArmor) {
            // With ignoreArmor, only a LivingEntity damager is passed on, and health is lowered
            // directly without a Bukkit damage call.
            damageIgnoringArmor((Damageable) event.getEntity(), null,
                    damager instanceof LivingEntity ? (LivingEntity) damager : null, amount);
            return;
        }
        damage((Damageable) event.getEntity(), damager, amount);
    }

    /**
     * Damage entity, ignoring any armor or mechanics
     */
    public void damageIgnoringArmor(Damageable entity, LivingEntity source, LivingEntity damager, double damage) {
        if (entity.isDead() || entity.getHealth() <= 0)
            return;

        // Floors health at zero: with health 5 and damage 8, 5 - 8 < 0, so health becomes 0; with
        // damage 3 it becomes 2.
        if (entity.getHealth() - damage < 0) {
            entity.setHealth(0);
            return;
        }
        entity.setHealth(entity.getHealth() - damage);
    }

    public void damage(Damageable entity, double damage) {
        damage(entity, null, damage);
    }

    public void damage(Damageable entity, Entity damager, double damage) {
        damage(entity, damager, damage, EntityDamageEvent.DamageCause.CUSTOM);
    }

    public void damage(Damageable entity, Entity damager, double damage, EntityDamageEvent.DamageCause reason) {
        // The flag is read before the dead check, so a change made during the call does not affect
        // this hit.
        boolean nativeDamage = useNativeDamage();
        if (entity.isDead() || entity.getHealth() <= 0)
            return;


        // The flag is present on the entity only while the damage calls below run, and is removed
        // after them.
        entity.setMetadata(metadataKey, new FixedMetadataValue(EffectsHandler.getInstance(), true));
        {

            Object entityNativeDamager = null;
            if (entityNativeDamager == null) {
                // A negative amount is turned positive, so -4 and 4 both deal 4 damage.
                damage = Math.abs(damage);
                entity.damage(damage, damager);

                // When native damage is enabled, the reflective server damage runs in addition to
                // the Bukkit damage above, using the same amount cast to float.
                if (nativeDamage) {
                    Object nmsEntity = ReflectionMethod.CRAFT_Entity_getHandle.run(ClassWrapper.CRAFT_Entity.getClazz()
                            .cast(entity));
                    ReflectionMethod.NMS_Entity_damageEntity.run(nmsEntity, entityNativeDamager, (float) damage);
                }

            } else {
                Object nmsEntity = ReflectionMethod.CRAFT_Entity_getHandle.run(ClassWrapper.CRAFT_Entity.getClazz()
                        .cast(entity));

                ReflectionMethod.NMS_Entity_damageEntity.run(nmsEntity, entityNativeDamager, (float) damage);
            }

        }
        entity.removeMetadata(metadataKey, EffectsHandler.getInstance());
    }

    public void heal(Entity entity, double amount) {
        Damageable damageable = (Damageable) entity;
        if (damageable.isDead() || damageable.getHealth() <= 0)
            return;

        // Always adds the absolute amount and caps the result at max health: with health 18,
        // amount -5 and max 20, 18 + 5 = 23 is clamped to 20.
        damageable.setHealth(
                MathUtils.clamp(damageable.getHealth() + Math.abs(amount), 0, damageable.getMaxHealth())
        );

    }

    public void revive(Entity entity, Location lastLocation) {
        Damageable damageable = (Damageable) entity;
        // Only players are revived, and only when they are dead or at zero health.
        if (!(entity instanceof Player))
            return;

        if (!damageable.isDead() && !(damageable.getHealth() <= 0))
            return;

        Player p = (Player) entity;
        p.spigot().respawn();
        // The teleport to the last location is scheduled one tick after the respawn call instead
        // of running right away.
        new BukkitRunnable() {
            public void run() {
                p.teleport(lastLocation);
            }
        }.runTaskLater(EffectsHandler.getInstance(), 1L);
    }

    public static void setSkipNativeDamage(boolean bool) {
        skipNativeDamage = bool;
    }

    public static boolean isSkipNativeDamage() {
        return skipNativeDamage;
    }

    public static boolean useNativeDamage() {
        // skipNativeDamage = yes skip it
        return !isSkipNativeDamage();
    }

    private static final String metadataKey = decodeString(81, toKeyChars(""));

    /**
     * Each char is XORed with r and then with one of seven constants picked by its index modulo 7.
     * The chars are changed in place in the array passed in, and the result is interned.
     */
    private static String decodeString(int r, char[] key) {
        int length = key.length, times;
        char[] letters = key;
        for (times = 0; length > times; times++) {
            char x = letters[times];
            x ^= r;
            switch (times % 7) {
                case 0: {
                    x ^= 83;
                }
                break;
                case 1: {
                    x ^= 21;
                }
                break;
                case 2: {
                    x ^= 65;
                }
                break;
                case 3: {
                    x ^= 117;
                }
                break;
                case 4: {
                    x ^= 109;
                }
                break;
                case 5: {
                    x ^= 46;
                }
                break;
                default: {
                    x ^= 22;
                }
                break;
            }
            letters[times] = x;
        }
        return new String(letters).intern();
    }

    private static char[] toKeyChars(String xs) {
        char[] chars = xs.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 22;
        }
        return chars;
    }

}
