/*
 * Static entry points that pass straight through to the Core entity and spawner handlers, so
 * outside code can look up custom mobs and spawners or spawn a mob by name.
 */
package net.jalrobex.mobs;

import java.util.UUID;

import net.jalrobex.mobs.handlers.spawners.AdvancedSpawner;
import net.jalrobex.mobs.impl.customMobs.entityInstance.CustomEntityInstance;

import org.bukkit.Location;

public class AdvancedMobsAPI {

	public static CustomEntityInstance matchEntityToCustomMob(UUID uuid)  {
		return Core.getEntityHandler().matchEntity(uuid);
	}
	
	public static AdvancedSpawner matchSpawner(Location location) {
		return Core.getSpawnersHandler().getSpawner(location);
	}
	
	/**
	 * The handler takes the location first, so the arguments are swapped when passed on.
	 */
	public static CustomEntityInstance spawnCustomMob(String name, Location location) {
		return Core.getEntityHandler().spawnEntity(location, name);
	}
}
