/*
 * Handles mob deaths itself so that stacked and custom mobs die one member at a time, with their
 * own drops and kill records. Three event handlers send the damaged entity, the damage and any
 * living attacker to handleDeath. When handleDeath takes over a hit, the caller sets the event's
 * damage to zero. Custom entities hit by a custom punch take damage and knockback here rather than
 * from the server. getDrops combines configured items, commands and experience with vanilla loot
 * tables. The knockback helpers turn the attacker's sprinting, Knockback enchantment and a random
 * amount into a velocity.
 */
package net.jalrobex.mobs.listeners;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import net.jalrobex.mobs.Core;
import net.jalrobex.mobs.handlers.drops.Drops;
import net.jalrobex.mobs.handlers.drops.DropsMap;
import net.jalrobex.mobs.handlers.entities.AdvancedEntity;
import net.jalrobex.mobs.handlers.entities.StackedEntityContainer;
import net.jalrobex.mobs.handlers.settings.AMSettings;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.customMobs.entityBuilders.subclass.SoundType;
import net.jalrobex.mobs.impl.customMobs.entityInstance.CustomEntityInstance;
import net.jalrobex.mobs.impl.customMobs.events.CustomEntityPunchEvent;
import net.jalrobex.mobs.impl.customMobs.utils.PlaySound;
import net.jalrobex.mobs.impl.utils.Pair;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.AbstractArrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.loot.LootContext;
import org.bukkit.loot.LootTable;
import org.bukkit.loot.Lootable;
import org.bukkit.util.Vector;

public class MobDeathListener implements Listener {
	/**
	 * Each occurrence of this text in a configured drop command is replaced with the killer's
	 * name.
	 */
	private static final String commandPlaceholder = decodeString(113, toXorChars(""));

    @EventHandler
	public void onCustomPunch(CustomEntityPunchEvent event) {
        // Only living attackers are handled; customPunch=true tells handleDeath to apply the
        // damage manually.
        if (!(event.getAttacker() instanceof LivingEntity)) return;
		if (handleDeath(event.getCustomEntity().getEntityMeta().getBaseEntity(), event.getDamage(),
				(LivingEntity) event.getAttacker(), true)) {
			event.setDamage(0D);
        }
    }

	@EventHandler(ignoreCancelled = true)
	public void onDeath(EntityDamageByEntityEvent event) {
		// Non-living damagers such as arrows are skipped here and are handled by the
		// EntityDamageEvent handler below with no killer.
		if (!(event.getDamager() instanceof LivingEntity)) return;
        if (handleDeath(event.getEntity(), event.getDamage(), (LivingEntity) event.getDamager(), false)) {
			event.setDamage(0D);
        }
    }

	@EventHandler(ignoreCancelled = true)
    public void onDeath(EntityDamageEvent event) {
        // EntityDamageByEntityEvent is also delivered to EntityDamageEvent handlers, so plain
        // melee hits, which the handler above already sees, are skipped here.
        if (event.getCause().equals(EntityDamageEvent.DamageCause.ENTITY_ATTACK)) return;
        if (handleDeath(event.getEntity(), event.getDamage(), null, false)) {
			event.setDamage(0D);
        }
    }

	/**
	 * Returns true when this method has taken over the hit, so the caller zeroes the event damage.
	 * It returns false to let the server apply the damage normally.
	 */
	public boolean handleDeath(Entity entity, double damage, LivingEntity killer, boolean customPunch) {
        String marker = MobSpawnListener.getMarker();
        if (entity == null) return false;
		// Hits on entities younger than 10 ticks are swallowed, so a stack survivor reset to 1
		// tick below is shielded for its next few ticks.
		if (entity.getTicksLived() < 10 || entity.isDead()) return true;
		if (!(entity instanceof LivingEntity)) return false;
		if (customPunch) {
			CustomEntityInstance customEntityInstance = Core.getEntityHandler().matchEntity(entity.getUniqueId());
			// Manual damage applies only when the custom entity's attack cooldown allows it, and
			// the cooldown is restarted straight after.
			if (customEntityInstance.getEntityMeta().canAttack()) {
				((LivingEntity) entity).setHealth(Math.max(((LivingEntity) entity).getHealth() - damage, 0D));
				customEntityInstance.showFakeDamage(3);
				customEntityInstance.getEntityMeta().startAttackCooldown();
				PlaySound.play(entity.getLocation(), customEntityInstance.getBase().getSound(SoundType.HURT));
				if (killer != null) {
					createKnockbackVelocity(killer, customEntityInstance.getEntityMeta().getBaseEntity());
                }
            }
        }
		// A custom punch has already subtracted the damage, so only the health left is tested.
		// Otherwise health 6 and damage 8 give -2, which counts as lethal.
		if (((LivingEntity) entity).getHealth() - (customPunch ? 0D : damage) > 0D) return false;

		final LivingEntity base = (LivingEntity) entity;
		final StackedEntityContainer entityContainer = Core.getStackedMobsHandler().getEntity(base.getUniqueId());
		// An unstacked vanilla mob dies normally, but a player killer still gets a kill counted
		// under the entity's type name.
		if (entityContainer == null && !customPunch) {

            // still record the kill for the player.
			if (killer != null && killer instanceof Player) {
				Core.getUserDataHandler().getUserData(killer.getUniqueId())
						.getEntityKills().merge(base.getType().name(), 1L, Long::sum);
			}
			return false;
        }
		int stackCount = entityContainer == null ? 1 : entityContainer.getStackCount();

		AdvancedEntity advancedEntity = entityContainer == null ?
				Core.getEntityMatcher().getEntity(Core.getEntityHandler().matchEntity(base.getUniqueId())) :
				entityContainer.getAdvancedEntity();

		Location deathLocation = base.getLocation();

		// For example, a stack of 5 with kill-all off loses 1 member and keeps 4. With kill-all
		// on, killCount is 5 and the whole stack dies.
		int killCount = 1;
		if (AMSettings.Config.MOB_STACKING_KILL_ALL.getBoolean()) {
			killCount = stackCount;
        }
		boolean killStack = false;
		if (stackCount - killCount <= 0) {
			killStack = true;
            if (customPunch) {
				CustomEntityInstance customEntityInstance = Core.getEntityHandler().matchEntity(base.getUniqueId());
				customEntityInstance.kill();
				customEntityInstance.getEntityMeta().setDead(true);
			}
			if (!customPunch || marker == null) {
				base.remove();
				if (marker == null) base.setHealth(base.getMaxHealth());
			}
        } else {
			// The surviving entity goes back to full health and stands for the rest of the stack.
			base.setHealth(base.getMaxHealth());
        }
		// A single orb is spawned, and the experience from every kill is added to it.
		ExperienceOrb exp = (ExperienceOrb) deathLocation.getWorld().spawnEntity(deathLocation,
				EntityType.EXPERIENCE_ORB);
		recordKills:
		{
			for (int i = 0; i < killCount; i++) {
				// Drops are rolled once per killed member, so random loot differs between kills.
				Pair<List<ItemStack>, Integer> drops = getDrops(advancedEntity, deathLocation, base, killer);
				if (marker == null) break recordKills;
				for (ItemStack item : drops.getKey()) {
					deathLocation.getWorld().dropItem(deathLocation, item);
				}
				exp.setExperience(exp.getExperience() + drops.getValue());
			}
			if (killer != null && killer instanceof Player) {
				String id;
				if (customPunch) {
					id = Core.getEntityHandler().matchEntity(base.getUniqueId()).getBase().getName();
				} else {
					id = base.getType().name();
				}
				// Kills are credited under the custom entity's base name or the vanilla type name,
				// and a kill-all stack of 5 adds 5.
				Core.getUserDataHandler().getUserData(killer.getUniqueId()).getEntityKills()
						.merge(id, killCount * 1L, Long::sum);
			}
		}
        // Reduce the altered stack by total amount of stacks killed.
        if (killStack) {
			Core.getStackedMobsHandler().removeEntity(base.getUniqueId());
            if(marker != null) return true;
        }
        // The stack count is reduced by the members killed and the container is refreshed.
        entityContainer.setStackCount(entityContainer.getStackCount() - killCount);
		entityContainer.update();
		base.setTicksLived(1);
        return true;
    }

	public Pair<List<ItemStack>, Integer> getDrops(AdvancedEntity entity, Location deathLocation, LivingEntity entityDied,
			LivingEntity killer) {
        String marker = MobSpawnListener.getMarker();

        // Configured drops are looked up by entity name. Vanilla loot stays on unless that
        // configuration disables it.
        DropsMap drops = Core.getDropsHandler().getDrops(entity.getName());
		boolean vanillaDrops = drops == null || !drops.isDisableVanillaDrops();
		int exp = 0;
		List<ItemStack> dropList = new ArrayList<>();
		List<Drops> commandList = new ArrayList<>();
        if (drops != null) {
			StackedEntityContainer entityContainer = Core.getStackedMobsHandler().getEntity(entityDied.getUniqueId());
			collectDrops:
			{
				// The drop set depends on the stack's upgrade level, which is 0 when the entity is
				// not stacked.
				for (Drops drop : drops.getDropsFor(entityContainer == null ? 0 : entityContainer.getUpgradeLevel())) {
					if (marker == null) break collectDrops;
					if (drop.getItem() != null) {
						dropList.add(drop.getItem());
						// a drop with an item runs no command
						if (marker != null) continue;
						AdvancedEffect.setFlags(new String[4]);
					}
					if (drop.getCommand() != null) {
						// Commands run from the console only when a player made the kill, because
						// the placeholder needs a name.
						if (killer instanceof Player) {
							Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
									drop.getCommand().replace(commandPlaceholder, killer.getName()));
						}
					}
				}
				// Configured experience is added once per call, so once per killed member.
				exp += drops.getExp();
			}
        }
        // if its not custom entity, do vanilla drops.
		if (!entity.isCustom() && vanillaDrops) {
			LootTable vanillaLoot = ((Lootable) entityDied).getLootTable();
			LootContext.Builder lootContextBuilder = new LootContext.Builder(deathLocation).lootedEntity(entityDied);

            if (killer != null && killer instanceof Player) {
				Player player = (Player) killer;
				lootContextBuilder.killer(player).lootingModifier(
						player.getInventory().getItemInMainHand()
								.getEnchantmentLevel(Enchantment.LOOT_BONUS_MOBS)
                );
            }
			Collection<ItemStack> itemStacks = vanillaLoot.populateLoot(new Random(), lootContextBuilder.build());
			dropList.addAll(itemStacks);
			// Adds 0 to 4 extra experience points, since nextInt(5) is exclusive of 5.
			exp += ThreadLocalRandom.current().nextInt(5);
        }
		return new Pair<>(dropList, exp);
	}

	private static void createKnockbackVelocity(final Entity attacker, final LivingEntity target) {
		// The distance is the sprint bonus (1.2 when sprinting, else 1.0), plus a random amount in
		// [-0.2, 0.1), plus twice the Knockback level. For example, a sprinting attacker with
		// Knockback II and a random amount of 0 gives 5.2.
		final double knockbackStrength = getKnockBackLevel(attacker) * 2.0;
		final double maxPlayerBonus = (attacker instanceof Player && ((Player) attacker).isSprinting()) ? 1.2 : 1.0;
		final double randomRange = 0.3;
		final double randomNegativeOffset = 0.2;
		final double randomBonus = ThreadLocalRandom.current().nextDouble() * randomRange - randomNegativeOffset;
		final double distance = (maxPlayerBonus + randomBonus + knockbackStrength);
		
		final double magnitude = distanceToMagnitude(distance);
		final Location attackerLocation = getLocation(attacker);
        final float pitch = attackerLocation.getPitch();
        // Lowering the pitch by 15 degrees tilts the direction upward, because negative pitch
        // looks up.
        attackerLocation.setPitch(pitch - 15.0f);
        Vector knockbackVelocity = setMag(attackerLocation.getDirection(), magnitude);
        // The extra 0.3 on y lifts the target slightly on top of the scaled direction.
        knockbackVelocity.setY(knockbackVelocity.getY() + 0.3);
        target.setVelocity(knockbackVelocity);
    }

	private static double distanceToMagnitude(final double distance) {
		// A distance of 5.2 gives (5.2+1.3)/5 = 1.3; the smallest distance, 0.8, gives 0.42.
		return (distance + 1.3) / 5.0;
    }
    
	private static Vector setMag(Vector vec, final double mag) {
        final double x = vec.getX();
        final double y = vec.getY();
        final double z = vec.getZ();
        final double oldMag = Math.sqrt(x * x + y * y + z * z);
        // A zero vector is returned unscaled, which avoids dividing by zero.
        if (oldMag != 0.0) {
            vec = vec.multiply(mag / oldMag);
        }
        return vec;
    }
    
	private static Location getLocation(final Entity entity) {
        // A projectile pushes along its flight path, so its velocity replaces its facing as the
        // direction.
        if (entity instanceof Projectile) {
			final Projectile projectile = (Projectile) entity;
            final Location loc = entity.getLocation();
            loc.setDirection(projectile.getVelocity());
            return loc;
        }
        return entity.getLocation();
    }
    
	/**
	 * Returns the Knockback level of a living entity's main-hand item, or an arrow's knockback
	 * strength; anything else gives 0.
	 */
	private static int getKnockBackLevel(final Entity entity) {
        if (entity instanceof LivingEntity) {
			final LivingEntity entityLiving = (LivingEntity) entity;
			final ItemStack handItem = entityLiving.getEquipment().getItemInMainHand();
            if (handItem != null && handItem.hasItemMeta() && handItem.getItemMeta().hasEnchants()) {
                if (handItem.getItemMeta().hasEnchant(Enchantment.KNOCKBACK)) {
                    return handItem.getItemMeta().getEnchantLevel(Enchantment.KNOCKBACK);
                }
            }
            return 0;
        }
        if (entity instanceof AbstractArrow) {
			final AbstractArrow arrow = (AbstractArrow) entity;
            return arrow.getKnockbackStrength();
        }
        return 0;
    }
 
	/**
	 * @param str A string to be converted into an array of encrypted characters.
	 * @return An array of characters in the encrypted string.
	 */
	private static char[] toXorChars(String str) {
		char[] chars = str.toCharArray();
		// single characters get an extra XOR before decoding
		if (chars.length < 2) {
			chars[0] ^= 0x6a;
		}
		return chars;
	}

	/**
	 * @param i     An integer value used to set the decoding Xor mask.
	 * @param chars The preencrypted characters returned by the toXorChars function.
	 * @return The decrypted string.
	 */
	private static String decodeString(int i, char[] chars) {

		int Xor_mask;

		// Each char is XORed in place with Xor_mask ^ i, cycling through seven masks by index % 7.
		// For example, index 9 uses mask 110, so with i=113 the char is XORed with 31. The result
		// is interned.
		for (int index = 0; index < chars.length; index++) {
			switch (index % 7) {
				case 0:
					Xor_mask = 37;
					break;
				case 1:
					Xor_mask = 7;
					break;
				case 2:
					Xor_mask = 110;
					break;
				case 3:
					Xor_mask = 119;
					break;
				case 4:
					Xor_mask = 102;
					break;
				case 5:
					Xor_mask = 4;
					break;
				default:
					Xor_mask = 106;
					break;
			}
			chars[index] = (char) (chars[index] ^ (Xor_mask ^ i));
		}
		return new String(chars).intern();
	}
}
