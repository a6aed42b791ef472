/*
 * Converts right-clicks on custom-mob armor stands into CustomEntityRightClickEvent. The vanilla
 * interaction is cancelled for any stand carrying the metadata key. The first metadata value is
 * then parsed as a UUID and matched to an instance, which is passed on with the clicking player.
 */
package net.jalrobex.mobs.impl.customMobs.listeners;

import java.util.UUID;

import net.jalrobex.mobs.impl.customMobs.CustomEntityHandler;
import net.jalrobex.mobs.impl.customMobs.entityInstance.CustomEntityInstance;
import net.jalrobex.mobs.impl.customMobs.events.CustomEntityRightClickEvent;

import org.bukkit.Bukkit;
import org.bukkit.entity.ArmorStand;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;

public class CustomEntityRightClickListener implements Listener {


    @EventHandler
    public void onInteract(PlayerInteractAtEntityEvent e){
        if (!(e.getRightClicked() instanceof ArmorStand)) return;
        ArmorStand stand = (ArmorStand) e.getRightClicked();
        if (!stand.hasMetadata(CustomEntityHandler.getMetadataKey()))
            return;
        // Cancelled before the lookup, so a stand with unreadable metadata still blocks the
        // interaction.
        e.setCancelled(true);

        CustomEntityInstance instance;
        // Parse or lookup exceptions return silently without firing. A null result from
        // matchEntity is not checked and is passed into the event as is.
        try{
            instance = CustomEntityHandler.getCustomEntityHandler().matchEntity(
                    UUID.fromString(stand.getMetadata(
                            CustomEntityHandler.getMetadataKey()
                    ).get(0).asString())
            );
        }catch (Exception ex){
            return;
        }
        CustomEntityRightClickEvent event = new CustomEntityRightClickEvent(e.getPlayer(), instance);

        Bukkit.getPluginManager().callEvent(event);

    }

}
