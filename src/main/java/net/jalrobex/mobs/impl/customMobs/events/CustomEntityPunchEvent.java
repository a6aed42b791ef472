/*
 * Reports a hit landed on a custom mob's armor stand or silverfish body and names the attacker.
 * CustomEntityPunchListener builds it, copies in damage, final damage, cause and the original
 * event, and then calls it. The event is not cancellable, because the listener has already
 * cancelled the original hit. A static int counter is set to 56 when the class initializes and is
 * raised by CustomEntityAttackEvent's constructor; getState, setState and getStateCode expose it.
 */
package net.jalrobex.mobs.impl.customMobs.events;

import net.jalrobex.mobs.impl.customMobs.entityInstance.CustomEntityInstance;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;

public class CustomEntityPunchEvent extends Event {

    private static final HandlerList handlers;
    static {
        handlers = new HandlerList();
        // This runs before the declaration of state. Because that field has no initializer of its
        // own, the 56 set here is kept.
        setState(56);
    }
    private static int state;

    private CustomEntityInstance customEntity;
    private Entity attacker;
    private double finalDamage;
    private double damage;
    private EntityDamageEvent.DamageCause cause;
    private EntityDamageByEntityEvent event;

    public CustomEntityPunchEvent(Entity attacker, CustomEntityInstance customEntity) {
        this.attacker = attacker;
        this.customEntity = customEntity;
    }


    public Entity getAttacker() {
        return attacker;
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

    public static void setState(int state) {
        CustomEntityPunchEvent.state = state;
    }

    public static int getState() {
        return state;
    }
    
    /**
     * Maps the counter to 3 when it is exactly 0 and to 0 for any other value. For example, the
     * initial 56 gives 0.
     */
    public static int getStateCode() {
        if (getState() == 0) {
            return 3;
        }
        return 0;
    }
}
