/*
 * Contract for one variable: getVariable gives its key, and parse returns the effect line changed
 * using victim and task.
 */
package net.jalrobex.mobs.impl.commons.effects.mechanics.variables;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;

import org.bukkit.entity.LivingEntity;

public interface VariableType {

    /**
     * Parse the variable
     * @return - New string
     */
    String parse(String effectLine, LivingEntity victim, ExecutionTask task);
    String getVariable();
}
