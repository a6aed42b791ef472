/*
 * Maps each equipment slot to a list of scheduled Bukkit tasks, held in a mutable HashMap that
 * starts empty.
 */
package net.jalrobex.mobs.impl.commons.effects.mechanics.triggers.internal;

import java.util.HashMap;
import java.util.List;

import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.scheduler.BukkitTask;

class UserRepeaters {

    public final HashMap<EquipmentSlot, List<BukkitTask>> itemRunnables = new HashMap<>();
}
