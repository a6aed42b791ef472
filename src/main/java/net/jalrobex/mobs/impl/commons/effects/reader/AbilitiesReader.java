/*
 * Declares one method through which an implementation supplies a list of AdvancedAbility objects
 * built with the given ActionExecutionBuilder.
 */
package net.jalrobex.mobs.impl.commons.effects.reader;

import java.util.List;

import net.jalrobex.mobs.impl.commons.effects.abilities.AdvancedAbility;
import net.jalrobex.mobs.impl.commons.effects.actions.ActionExecutionBuilder;

public interface AbilitiesReader {


    List<AdvancedAbility> getRawAbilities(ActionExecutionBuilder builder);



}
