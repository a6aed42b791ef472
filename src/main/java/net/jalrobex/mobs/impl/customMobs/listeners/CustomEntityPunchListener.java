/*
 * Intercepts damage dealt to armor stands and silverfish that carry CustomEntityHandler's metadata
 * key. Vanilla damage to such entities is cancelled, the first metadata value is parsed as a UUID
 * to find the instance, and a CustomEntityPunchEvent with the attacker and the original damage
 * figures is fired. After that, when AdvancedEffect's flags are null, TargetListener's hints array
 * is replaced.
 */
package net.jalrobex.mobs.impl.customMobs.listeners;

import java.util.UUID;

import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.customMobs.CustomEntityHandler;
import net.jalrobex.mobs.impl.customMobs.entityInstance.CustomEntityInstance;
import net.jalrobex.mobs.impl.customMobs.events.CustomEntityPunchEvent;

import org.bukkit.Bukkit;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Silverfish;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;

public class CustomEntityPunchListener implements Listener {

    @EventHandler
    public void onDamage(EntityDamageByEntityEvent e){
        String[] hints = TargetListener.getHints();
        if (!(e.getEntity() instanceof ArmorStand) && !(e.getEntity() instanceof Silverfish))
            return;
        // VOID damage returns before any cancel, so it reaches a tagged body normally.
        if (e.getCause().equals(EntityDamageEvent.DamageCause.VOID)) return;

        // The cast holds because both ArmorStand and Silverfish are LivingEntity.
        final LivingEntity entity = (LivingEntity) e.getEntity();
        if (!entity.hasMetadata(CustomEntityHandler.getMetadataKey()))
            return;
        // Cancelled before the lookup, so a tagged body whose metadata fails to resolve still
        // takes no damage.
        e.setCancelled(true);
        Entity damager = e.getDamager();

        CustomEntityInstance instance = null;
        // A missing, malformed or unknown UUID prints the stack trace and leaves instance null,
        // which ends the handler without firing.
        try{
            instance = CustomEntityHandler.getCustomEntityHandler().matchEntity(
                    UUID.fromString(entity.getMetadata(
                            CustomEntityHandler.getMetadataKey()
                    ).get(0).asString())
            );
        }catch (Exception ex){
            ex.printStackTrace();
        }
        if(instance == null)
            return;


        CustomEntityPunchEvent event = new CustomEntityPunchEvent(damager, instance);
        event.setDamage(e.getDamage());
        event.setFinalDamage(e.getFinalDamage());
        event.setCause(e.getCause());
        event.setEvent(e);

        Bukkit.getPluginManager().callEvent(event);
        // When AdvancedEffect.getFlags() returns null, the static hints array is replaced with a
        // new five-element array of nulls.
        if (AdvancedEffect.getFlags() == null)
            TargetListener.setHints(new String[5]);

    }
}
