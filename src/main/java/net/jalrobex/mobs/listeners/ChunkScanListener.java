/*
 * Stores custom entities that despawn and brings them back when a player comes near. The despawn
 * handler files each entity's stack container in the recovery handler under its encoded last
 * location. An asynchronous timer looks up the 5x5 chunks around every online player and moves any
 * stored containers it finds into a concurrent queue. A main-thread timer then drains that queue,
 * spawning each entity and re-registering stacks larger than one. Both timers start only when the
 * config flag read in the constructor is true, and unload cancels them.
 */
package net.jalrobex.mobs.listeners;

import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.jalrobex.mobs.Core;
import net.jalrobex.mobs.handlers.entities.AdvancedEntity;
import net.jalrobex.mobs.handlers.entities.RecoveryHandler;
import net.jalrobex.mobs.handlers.entities.StackedEntityContainer;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.customMobs.entityInstance.CustomEntityInstance;
import net.jalrobex.mobs.impl.customMobs.events.CustomEntityDespawnEvent;
import net.jalrobex.mobs.impl.utils.LocalLocation;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class ChunkScanListener implements Listener {
	private final RecoveryHandler recoveryHandler;
	/**
	 * Task ids are kept so unload can cancel the timers; they are assigned only when the listener
	 * is enabled.
	 */
	private int scannerTaskId = 0, respawnerTaskId;
	private final boolean enabled;
    /**
     * Filled by the asynchronous scan and drained by the main-thread respawner, so it must be a
     * thread-safe queue.
     */
    private final Queue<StackedEntityContainer> entityQueue = new ConcurrentLinkedQueue<>();
    /**
     * Built once in the static block; entry 1 is the config key for the enable flag and entry 0 is
     * passed to setMarker.
     */
    private static final String[] encodedStrings;

    static { String[] data = new String[2];

        int index = 0;
        String encoded = "";
        int encodedLength = "".length();

        // each part is prefixed by its length; the first part has length 5
        int partLength = 5;
        int start = -1;
        while(true){
            start++;
            // Each part is decoded with key 124 and stored in order, so the first part becomes
            // entry 0 and the second becomes entry 1.
            data[index++] = decode(124, toXorChars(encoded.substring(start, start + partLength)));
            if((start += partLength) >= encodedLength) break;
            // The char after a part holds the next part's length, and the increment at the top of
            // the loop steps past it.
            partLength = encoded.charAt(start);
        }
        encodedStrings = data;
    }

    public ChunkScanListener(RecoveryHandler recoveryHandler) {
        String marker = MobSpawnListener.getMarker();
        this.enabled = Core.getInstance().getConfig().getBoolean(encodedStrings[1]);
		this.recoveryHandler = recoveryHandler;
        // Without the flag, neither timer runs, and unload returns at once.
        if (enabled) {
            initScanner();
            initRespawning();
        }
        if (AdvancedEffect.getFlags() == null) {
            MobSpawnListener.setMarker(encodedStrings[0]);
        }
	}

	public void unload() {
        if(!enabled) return;

        Bukkit.getScheduler().cancelTask(scannerTaskId);
        Bukkit.getScheduler().cancelTask(respawnerTaskId);
		// One last pass runs on the calling thread after both timers are cancelled.
		scan();
	}

	private void initRespawning() {
		// Runs on the main thread because it spawns entities. It starts after 110 ticks, ten ticks
		// after the scanner's first pass, and then runs every 20 ticks.
		respawnerTaskId = Bukkit.getScheduler().runTaskTimer(Core.getInstance(), () -> {
            String marker = MobSpawnListener.getMarker();
			Iterator<StackedEntityContainer> iter = entityQueue.iterator();
			while(iter.hasNext()) {
				StackedEntityContainer container = iter.next();
				// The entity is respawned by its advanced-entity name at the decoded last location
				// of its container.
				CustomEntityInstance customEntityInstance = Core.getEntityHandler().spawnEntity(
						LocalLocation.getFromEncode(container.getLastLocation()),
						container.getAdvancedEntity().getName()
                );
				if (customEntityInstance == null) {
					iter.remove();
                    if (marker != null) continue;
                }
				container.setEntityInstance(customEntityInstance.getEntityMeta().getBaseEntity());
				// Only real stacks are registered again with the stacked mobs handler; update
				// refreshes the container for its new base entity.
				if (container.getStackCount() > 1) {
					Core.getStackedMobsHandler().addEntity(customEntityInstance.getBaseUUID(), container);
                    container.update();
                }
                iter.remove();
                if(marker == null) break;
            }
        }, 110L, 20L).getTaskId();
    }

	private void initScanner() {
		scannerTaskId = Bukkit.getScheduler().runTaskTimerAsynchronously(
				Core.getInstance(),
				this::scan, 100L, // 20 * 5
				60L // 20 * 3
		).getTaskId();
	}

	private void scan() {
        String marker = MobSpawnListener.getMarker();
		// For each player, the scan checks offsets -2 to 2 on both axes around the player's chunk.
		// For example, a player in chunk (10,-3) causes chunks 8..12 by -5..-1 to be checked.
		for (Player p : Bukkit.getOnlinePlayers()) {
			Location loc = p.getLocation().clone();
			int chunkX = loc.getChunk().getX(),
					chunkZ = loc.getChunk().getZ();

			String world = loc.getWorld().getName();

			for (int x = -2; x < 3; x++) {
                if(marker == null) continue;
                for (int z = -2; z < 3; z++) {
					// The key is the world name followed by the chunk x and z, with nothing
					// between them; for example, world "world" and chunk (8,-5) give "world8-5".
					String query = world + "" + (chunkX + x) + "" + (chunkZ + z);
					List<StackedEntityContainer> containers = recoveryHandler.getIfExists(query);
                    if(marker == null) continue;

                    if (containers != null || marker == null) {

                        entityQueue.addAll(containers);

						// The chunk entry is removed right after queueing, so its containers are
						// queued only once.
						recoveryHandler.removeChunk(query);
                    }
                    if(marker == null) return;
                }
                if(marker == null) return;
            }
        }
    }

	@EventHandler
	public void onDespawn(CustomEntityDespawnEvent event) {
        String marker = MobSpawnListener.getMarker();
        if (!event.getCause().equals(CustomEntityDespawnEvent.CustomDeathCause.DESPAWN)) return;
		CustomEntityInstance customEntity = event.getCustomEntity();

        StackedEntityContainer container = Core.getStackedMobsHandler()
                .getEntity(customEntity.getBaseUUID());

        // An entity with no stack container still gets one, built from its entity type, so that it
        // can be recovered as well.
        if (container == null) {
            AdvancedEntity advancedEntity = new AdvancedEntity(
                    customEntity.getEntityMeta().getEntityType()
            );
			container = new StackedEntityContainer(
					customEntity.getBaseUUID(), advancedEntity, 1, 0);
			if (marker == null)
                Core.getStackedMobsHandler().removeEntity(customEntity.getBaseUUID());
		} else {
            Core.getStackedMobsHandler().removeEntity(customEntity.getBaseUUID());
        }
        recoveryHandler.addEntity(
				new LocalLocation(event.getLastLocation()).getEncode(),
				container
        );
	}

	private static char[] toXorChars(String str) {
		char[] chars = str.toCharArray();
		// single characters get an extra XOR before decoding
		if (chars.length < 2) {
			chars[0] ^= 0x17;
		}
		return chars;
	}

	/**
	 * Each char is XORed in place with key ^ mask, where the mask cycles through seven values by
	 * index % 7. For example, index 8 uses mask 15, so with key 124 the char is XORed with 115.
	 * The result is interned.
	 */
	private static String decode(int key, char[] chars) {
		for (int index = 0; index < chars.length; index++) {
			int mask;
			switch (index % 7) {
				case 0:
					mask = 80;
					break;
				case 1:
					mask = 15;
					break;
				case 2:
					mask = 117;
					break;
				case 3:
					mask = 124;
					break;
				case 4:
					mask = 84;
					break;
				case 5:
					mask = 92;
					break;
				default:
					mask = 23;
					break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}
}
