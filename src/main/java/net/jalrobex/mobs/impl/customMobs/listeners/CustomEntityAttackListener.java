/*
 * Turns a hit by a custom mob on a player into the mob's configured damage. For each uncancelled
 * entity-on-entity damage against a player from a non-player damager, it looks up the damager's
 * UUID through CustomEntityHandler and plays a model attack animation where one exists. It then
 * scales the base damage and fires CustomEntityAttackEvent, so other code can veto the hit before
 * the damage and a sound are applied.
 */
package net.jalrobex.mobs.impl.customMobs.listeners;

import net.jalrobex.mobs.impl.customMobs.CustomEntityHandler;
import net.jalrobex.mobs.impl.customMobs.entityBuilders.subclass.SoundType;
import net.jalrobex.mobs.impl.customMobs.entityInstance.CustomEntityInstance;
import net.jalrobex.mobs.impl.customMobs.entityInstance.ModelEngineEntityInstance;
import net.jalrobex.mobs.impl.customMobs.events.CustomEntityAttackEvent;
import net.jalrobex.mobs.impl.customMobs.utils.PlaySound;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.entity.Silverfish;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.potion.PotionEffectType;

public class CustomEntityAttackListener implements Listener {

    @EventHandler(ignoreCancelled = true)
    public void handleCustomDamage(EntityDamageByEntityEvent e){
        if (!(e.getEntity() instanceof Player)) return;
        if (e.getDamager() instanceof Player) return;

        Player target = ((Player) e.getEntity());
        CustomEntityInstance instance = CustomEntityHandler.getCustomEntityHandler().matchEntity(e.getDamager().getUniqueId());
        if(instance == null){
            // An unmatched silverfish with invisibility has its hit cancelled and is removed from
            // the world. Other unknown damagers keep their vanilla damage.
            if(e.getDamager() instanceof Silverfish && ((Silverfish) e.getDamager()).hasPotionEffect(PotionEffectType.INVISIBILITY)){
                e.setCancelled(true);
                e.getDamager().remove();
            }
            return;
        }


        CustomEntityAttackEvent event = new CustomEntityAttackEvent(target, instance);

        // Instances without a base stop here, after the event object is built but before it is
        // fired, so the vanilla hit goes through unchanged.
        if(instance.getBase() == null)
            return;
        if(instance instanceof ModelEngineEntityInstance){
            ((ModelEngineEntityInstance) instance).playAttack();
        }
        double damage = instance.getBase().getDamage();

        // Keeps the ratio by which the server reduced the raw hit, adds 0.2, and caps the result
        // at the base damage. For example, with base 10 and a raw 8 reduced to 4, the result is 10
        // × (0.5 + 0.2) = 7, while any ratio of 0.8 or more gives 10.
        double finalDamage = Math.min(damage, damage * ((e.getFinalDamage() / e.getDamage()) + 0.2));

        event.setDamage(instance.getBase().getDamage());
        event.setFinalDamage(finalDamage);
        event.setCause(e.getCause());
        event.setEvent(e);

        Bukkit.getPluginManager().callEvent(event);

        if (event.isCancelled()) {
            e.setCancelled(true);
            return;
        }

        e.setDamage(finalDamage);
        // Plays the mob's AMBIENT sound at the victim's location, and only for hits that were not
        // cancelled.
        PlaySound.play(e.getEntity().getLocation(), instance.getBase().getSound(SoundType.AMBIENT));
    }

}
