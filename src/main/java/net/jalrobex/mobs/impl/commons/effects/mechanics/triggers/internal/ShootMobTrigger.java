package net.jalrobex.mobs.impl.commons.effects.mechanics.triggers.internal;

import net.jalrobex.mobs.impl.commons.effects.EffectsHandler;
import net.jalrobex.mobs.impl.commons.effects.actions.ActionExecutionBuilder;
import net.jalrobex.mobs.impl.commons.effects.actions.AdvancedTrigger;
import net.jalrobex.mobs.impl.commons.effects.actions.utils.RollItemType;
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
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.projectiles.ProjectileSource;

public class ShootMobTrigger extends AdvancedTrigger {

    private static final String[] decodedStrings;

    // Builds the encoded string table in two passes with different keys.
    static {
        final String[] decodedStrings2 = new String[9];
        int n = 0;
        String s = "";
        int length = ""
                .length();
        char c = '\u000e';
        int n2 = -1;
        outer: while (true) {
            int key = 56;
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
                        c = '\u0007';
                        n2 = -1;
                        break;
                    }
                }
                key = 70;
                ++n2;
                chunk = s.substring(n2, n2 + c);
                n3 = 0;
            }
        }
    }
    
    public ShootMobTrigger() {
        super(decodedStrings[1]);
        this.setDescription(decodedStrings[4]);
        this.setComboEnabled(true);
    }
    
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onProjectileHitEvent(final EntityDamageByEntityEvent entityDamageByEntityEvent) {
        final boolean mob = RepeatingTrigger.primaryFlag();
        if (!(entityDamageByEntityEvent.getDamager() instanceof Projectile)) {
            return;
        }
        if (entityDamageByEntityEvent.getEntity() instanceof Player) {
            return;
        }
        if (entityDamageByEntityEvent.getEntity().hasMetadata(decodedStrings[8])) {
            return;
        }
        if (entityDamageByEntityEvent.getCause().equals(EntityDamageEvent.DamageCause.THORNS)) {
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
                if (!projectile.hasMetadata(EffectsHandler.getKey() + decodedStrings[5])) {
                    return;
                }
                rollItemType = (RollItemType)projectile.getMetadata(EffectsHandler.getKey() + decodedStrings[5]).get(0).value();
                itemStack = livingEntity.getEquipment().getItem(rollItemType.getSlot());
                if (!mob) {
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
            if (mob) {
                return;
            }
        }
        if (itemStack.getType() != Material.BOW && (!MinecraftVersion.isNew() || (itemStack.getType() != Material.TRIDENT && itemStack.getType() != Material.CROSSBOW))) {
            return;
        }
        if (projectile.hasMetadata(EffectsHandler.getKey() + decodedStrings[3]) && !projectile.getMetadata(EffectsHandler.getKey() + decodedStrings[3]).get(0).asBoolean()) {
            return;
        }
        if (!(entityDamageByEntityEvent.getEntity() instanceof LivingEntity)) {
            return;
        }
        final LivingEntity victim = (LivingEntity)entityDamageByEntityEvent.getEntity();
        final boolean aboveTarget = entityDamageByEntityEvent.getDamager().getLocation().getY() - victim.getLocation().getY() > 1.45;
        this.addCombo(livingEntity.getUniqueId());
        final ActionExecutionBuilder executionBuilder = this.executionBuilder().setAttacker(livingEntity);
        final String[] variables = { null, null };
        variables[0] = decodedStrings[0] + aboveTarget;
        variables[1] = decodedStrings[2] + ((projectile instanceof Arrow) ? decodedStrings[6] : decodedStrings[7]);
        executionBuilder.processVariables(variables).setVictim(victim).setAttackerMain(true).setEvent(entityDamageByEntityEvent).setItemType(rollItemType).setItem(itemStack).buildAndExecute();
    }

    private static char[] prepare(final String s) {
        final char[] charArray = s.toCharArray();
        if (charArray.length < 2) {
            charArray[0] ^= 0x49;
        }
        return charArray;
    }

    private static String decode(final int key, final char[] charArray) {
        for (int i = 0; i < charArray.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 43;
                    break;
                case 1:
                    mask = 26;
                    break;
                case 2:
                    mask = 80;
                    break;
                case 3:
                    mask = 103;
                    break;
                case 4:
                    mask = 96;
                    break;
                case 5:
                    mask = 35;
                    break;
                default:
                    mask = 73;
                    break;
            }
            charArray[i] = (char)(charArray[i] ^ (key ^ mask));
        }
        return new String(charArray).intern();
    }
}
