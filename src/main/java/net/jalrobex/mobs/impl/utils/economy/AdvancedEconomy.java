/*
 * Contract for a named currency that can charge a player, pay a player and report a player's
 * balance.
 */
package net.jalrobex.mobs.impl.utils.economy;

import org.bukkit.entity.Player;

public interface AdvancedEconomy {

	String getName();
	
	boolean chargeUser(Player p, double input);

	double getBalance(Player p);
	
	void giveUser(Player p, int amount);

}
