/*
 * Frees a quitting player's cached user data by passing their UUID to the user data handler's
 * unload.
 */
package net.jalrobex.mobs.listeners;

import net.jalrobex.mobs.Core;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class LeaveListener implements Listener {
    @EventHandler
    public void onLeave(PlayerQuitEvent event) {
        Core.getUserDataHandler().unload(event.getPlayer().getUniqueId());
    }
}
