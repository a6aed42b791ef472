/*
 * Tells other plugins that a player right-clicked a custom mob's armor stand.
 * CustomEntityRightClickListener builds it with the player and the matched instance and calls it,
 * and it cannot be cancelled.
 */
package net.jalrobex.mobs.impl.customMobs.events;

import net.jalrobex.mobs.impl.customMobs.entityInstance.CustomEntityInstance;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class CustomEntityRightClickEvent extends Event {

    /**
     * A static HandlerList shared by all instances and used for both handler lookups, as Bukkit
     * requires.
     */
    private static final HandlerList handlers = new HandlerList();

    private CustomEntityInstance customEntity;
    private Player player;

    public CustomEntityRightClickEvent(Player player, CustomEntityInstance customEntity){
        this.player = player;
        this.customEntity = customEntity;
    }


    public Player getPlayer() {
        return player;
    }

    public CustomEntityInstance getCustomEntity() {
        return customEntity;
    }

    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
