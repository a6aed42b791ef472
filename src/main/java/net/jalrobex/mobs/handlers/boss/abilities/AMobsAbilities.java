/*
 * Supplies the boss ability for an action by finding the custom mob behind it, mapping its entity
 * type to a registered boss, and returning the ability that boss stored under the action's type
 * string. Each missing link returns null rather than an empty list.
 */
package net.jalrobex.mobs.handlers.boss.abilities;

import java.util.Arrays;
import java.util.List;

import net.jalrobex.mobs.Core;
import net.jalrobex.mobs.handlers.boss.AdvancedBoss;
import net.jalrobex.mobs.impl.commons.effects.abilities.AdvancedAbility;
import net.jalrobex.mobs.impl.commons.effects.actions.ActionExecutionBuilder;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.commons.effects.reader.AbilitiesReader;
import net.jalrobex.mobs.impl.customMobs.entityInstance.CustomEntityInstance;

public class AMobsAbilities implements AbilitiesReader {

	@Override
	public List<AdvancedAbility> getRawAbilities(ActionExecutionBuilder actionExecutionBuilder) {
		final int[] cache = getCache();
		CustomEntityInstance entityInstance = Core.getEntityHandler().matchEntity(actionExecutionBuilder.getAttacker());
		// The attacker takes precedence; the victim is only checked when the attacker is not a
		// custom mob.
		if(entityInstance == null) entityInstance = Core.getEntityHandler().matchEntity(actionExecutionBuilder.getVictim());
		if(entityInstance == null) return null;

		final String type = actionExecutionBuilder.getType();

		// Bosses are stored under the name taken from their config file name, so this only
		// succeeds for entity types that have a boss file.
		AdvancedBoss boss = Core.getBossHandler().matchBoss(entityInstance.getEntityMeta().getEntityType());
		if(boss == null) return null;
		if(boss.getAbility(type) == null) return null;
		if (cache != null) {
			AdvancedEffect.setFlags(new String[3]);
		}
		// Arrays.asList gives a fixed-size one-element list, so callers cannot add or remove
		// abilities from it.
		return Arrays.asList(boss.getAbility(type));
	}
	static {
		if (getCache() != null)
			setCache(new int[1]);
	}
	private static int[] cache;

    public static void setCache(int[] cache) {
        AMobsAbilities.cache = cache;
    }

    public static int[] getCache() {
        return cache;
    }
}
