package net.jalrobex.mobs.impl.commons.effects.mechanics.triggers.internal;

import net.jalrobex.mobs.impl.commons.effects.EffectsHandler;
import net.jalrobex.mobs.impl.commons.effects.actions.ActionExecutionBuilder;
import net.jalrobex.mobs.impl.commons.effects.actions.AdvancedTrigger;
import net.jalrobex.mobs.impl.commons.effects.actions.utils.RollItemType;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.utils.TridentShootHandler;
import net.jalrobex.mobs.impl.utils.nbt.utils.MinecraftVersion;

import org.bukkit.Material;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Trident;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.projectiles.ProjectileSource;

public class ShootTrigger extends AdvancedTrigger {

    private static final String[] decodedStrings;

    // Builds the encoded string table in two passes with different keys.
    static {
        final String[] decodedStrings2 = new String[8];
        int n = 0;
        String s = "";
        int length = ""
                .length();
        char c = '\u0012';
        int n2 = -1;
        outer: while (true) {
            int key = 23;
            ++n2;
            String chunk = s.substring(n2, n2 + c);
            int n3 = -1;
            while (true) {
                String s2 = decode(key, prepare(chunk));
                switch (n3) {
                    case 0: {
                        decodedStrings2[n++] = s2;
                        if ((n2 += c) < length) {
                            c = s.charAt(n2);
                            break;
                        }
                        decodedStrings = decodedStrings2;
                        break outer;
                    }
                    default: {
                        decodedStrings2[n++] = s2;
                        if ((n2 += c) < length) {
                            c = s.charAt(n2);
                            continue outer;
                        }
                        s = "";
                        length = "".length();
                        c = '\u0005';
                        n2 = -1;
                        break;
                    }
                }
                key = 97;
                ++n2;
                chunk = s.substring(n2, n2 + c);
                n3 = 0;
            }
        }
    }
    
    public ShootTrigger() {
        super(decodedStrings[6]);
    }
    
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onProjectileHitEvent(final EntityDamageByEntityEvent entityDamageByEntityEvent) {
        final boolean mob = RepeatingTrigger.secondaryFlag();
        if (!(entityDamageByEntityEvent.getDamager() instanceof Projectile)) {
            return;
        }
        if (!(entityDamageByEntityEvent.getEntity() instanceof Player)) {
            return;
        }
        if (entityDamageByEntityEvent.getEntity().hasMetadata(decodedStrings[5])) {
            return;
        }
        final Projectile projectile = (Projectile)entityDamageByEntityEvent.getDamager();
        final ProjectileSource shooter = projectile.getShooter();
        if (!(shooter instanceof LivingEntity)) {
            return;
        }
        final LivingEntity livingEntity = (LivingEntity)shooter;
        ItemStack itemStack;
        RollItemType rollItemType;
        resolve: {
            if (projectile instanceof Arrow) {
                if (!projectile.hasMetadata(EffectsHandler.getKey() + decodedStrings[2])) {
                    return;
                }
                rollItemType = (RollItemType)projectile.getMetadata(EffectsHandler.getKey() + decodedStrings[2]).get(0).value();
                itemStack = livingEntity.getEquipment().getItem(rollItemType.getSlot());
                if (mob) {
                    break resolve;
                }
            }
            if (!MinecraftVersion.isNew() || !(projectile instanceof Trident)) {
                return;
            }
            itemStack = TridentShootHandler.getItem(livingEntity.getUniqueId());
            if (itemStack == null) {
                return;
            }
            rollItemType = RollItemType.HAND;
            if (!mob) {
                return;
            }
        }
        if (itemStack.getType() != Material.BOW && (!MinecraftVersion.isNew() || (itemStack.getType() != Material.TRIDENT && itemStack.getType() != Material.CROSSBOW))) {
            return;
        }
        if (projectile.hasMetadata(EffectsHandler.getKey() + decodedStrings[0]) && !projectile.getMetadata(EffectsHandler.getKey() + decodedStrings[0]).get(0).asBoolean()) {
            return;
        }
        final Player player = (Player)entityDamageByEntityEvent.getEntity();
        final boolean aboveTarget = projectile.getLocation().getY() - player.getLocation().getY() > 1.45;
        final ActionExecutionBuilder executionBuilder = this.executionBuilder().setAttacker(livingEntity);
        final String[] variables = { null, null };
        variables[0] = decodedStrings[4] + aboveTarget;
        variables[1] = decodedStrings[1] + ((projectile instanceof Arrow) ? decodedStrings[7] : decodedStrings[3]);
        executionBuilder.processVariables(variables).setVictim(player).setAttackerMain(true).setEvent(entityDamageByEntityEvent).setItemType(rollItemType).setItem(itemStack).buildAndExecute();
    }
    
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onShoot(final EntityShootBowEvent entityShootBowEvent) {
        final boolean flag = RepeatingTrigger.primaryFlag();
        final boolean fullForce = entityShootBowEvent.getForce() >= 0.5f;
        entityShootBowEvent.getProjectile().setMetadata(EffectsHandler.getKey() + decodedStrings[0], new FixedMetadataValue(EffectsHandler.getInstance(), fullForce));
        entityShootBowEvent.getProjectile().setMetadata(EffectsHandler.getKey() + decodedStrings[2], new FixedMetadataValue(EffectsHandler.getInstance(), RollItemType.getFromEquipment(entityShootBowEvent.getHand())));
        if (flag) {
            AdvancedEffect.handleArgs(new String[2]);
        }
    }

    private static char[] prepare(final String s) {
        final char[] charArray = s.toCharArray();
        if (charArray.length < 2) {
            charArray[0] ^= 0x55;
        }
        return charArray;
    }

    private static String decode(final int key, final char[] charArray) {
        for (int i = 0; i < charArray.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 22;
                    break;
                case 1:
                    mask = 64;
                    break;
                case 2:
                    mask = 34;
                    break;
                case 3:
                    mask = 126;
                    break;
                case 4:
                    mask = 74;
                    break;
                case 5:
                    mask = 44;
                    break;
                default:
                    mask = 85;
                    break;
            }
            charArray[i] = (char)(charArray[i] ^ (key ^ mask));
        }
        return new String(charArray).intern();
    }
}
