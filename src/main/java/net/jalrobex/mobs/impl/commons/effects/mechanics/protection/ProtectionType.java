/*
 * Contract for one protection source: ProtectionHandler keys implementations by getName and allows
 * an action only when every registered one agrees.
 */
package net.jalrobex.mobs.impl.commons.effects.mechanics.protection;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public interface ProtectionType {
    String getName();

    boolean canBreak(Player player, Location location, ExecutionTask task);

    boolean canAttack(Player attacker, Player attacked, ExecutionTask task);
}
