/*
 * Holds one boss's name, an optional build pattern and its abilities keyed by type string;
 * BossesHandler builds one per boss config file, sets the pattern and adds abilities, and later
 * lookups go through getAbility.
 */
package net.jalrobex.mobs.handlers.boss;

import java.util.HashMap;

import net.jalrobex.mobs.handlers.boss.patterns.BuildPattern;
import net.jalrobex.mobs.impl.commons.effects.abilities.AdvancedAbility;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;

public class AdvancedBoss {

	private BuildPattern pattern; // Boss specific variables
	private final String name; // Boss specific variables
	
	/**
	 * Keyed by each ability's first type, so an ability whose first type repeats an earlier one
	 * replaces it.
	 */
	private final HashMap<String, AdvancedAbility> abilityMap = new HashMap<>();
	
    public AdvancedBoss(String name) {
        AdvancedEffect[] effects = BossesHandler.getEffects();

        this.name = name;
        
		if (AdvancedEffect.getFlags() == null) {
			BossesHandler.setEffects(new AdvancedEffect[3]);
		}
	}
	
	public void addAbility(AdvancedAbility advancedAbility) {
		// findFirst().get() throws NoSuchElementException when the ability has no types.
		this.abilityMap.put(advancedAbility.getTypes().stream().findFirst().get(), advancedAbility);	
	}
	
	public AdvancedAbility getAbility(String key) {
		return this.abilityMap.get(key);
	}
	
	public void setPattern(BuildPattern pattern) {
		this.pattern = pattern;
	}
	
	public BuildPattern getPattern() {
		return this.pattern;
	}
	
	public String getName() {
		return this.name;
	}

	
	
}
