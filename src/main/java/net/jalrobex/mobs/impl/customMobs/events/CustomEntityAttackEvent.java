/*
 * Carries one attack by a custom mob on a victim to other plugins as a cancellable Bukkit event.
 * CustomEntityAttackListener creates it, fills in damage, final damage, cause and the wrapped
 * damage event through the setters, calls it, and then reads isCancelled to decide whether to
 * cancel the underlying hit. The setters must run before the event is called for handlers to see
 * the values; any field left unset reads as zero or null.
 */
package net.jalrobex.mobs.impl.customMobs.events;

import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.customMobs.entityInstance.CustomEntityInstance;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;

public class CustomEntityAttackEvent extends Event implements Cancellable {

    /**
     * A single static HandlerList shared by every instance and returned by both getHandlers and
     * getHandlerList, as Bukkit's event registration expects.
     */
    private static final HandlerList handlers = new HandlerList();

    private CustomEntityInstance customEntity;
    private Entity victim;
    private double finalDamage;
    private double damage;
    private EntityDamageEvent.DamageCause cause;
    private EntityDamageByEntityEvent event;
    private boolean cancelled = false;

    public CustomEntityAttackEvent(Entity victim, CustomEntityInstance customEntity){
        this.victim = victim;
        this.customEntity = customEntity;

        // When AdvancedEffect.getFlags() returns null, each construction raises the static counter
        // in CustomEntityPunchEvent by one; that counter is 56 after that class initializes.
        if (AdvancedEffect.getFlags() == null)
            CustomEntityPunchEvent.setState(CustomEntityPunchEvent.getState() + 1);
    }

    @Override
    public void setCancelled(boolean b) {
        // The listener reads this after callEvent; true makes it cancel the original damage event
        // and skip the damage and sound.
        this.cancelled = b;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    public Entity getVictim() {
        return victim;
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

    public void setCause(EntityDamageEvent.DamageCause cause) {
        this.cause = cause;
    }

    public EntityDamageEvent.DamageCause getCause(){
        return cause;
    }

    /**
     * The listener passes the capped, armor-scaled value it computed from the original event.
     */
    public void setFinalDamage(double finalDamage) {
        this.finalDamage = finalDamage;
    }

    public double getFinalDamage() {
        return finalDamage;
    }

    public void setDamage(double damage) {
        this.damage = damage;
    }

    public double getDamage() {
        return this.damage;
    }

    public void setEvent(EntityDamageByEntityEvent event) {
        this.event = event;
    }

    public EntityDamageByEntityEvent getEvent(){
        return event;
    }
}
