/*
 * Runs a repeating scheduler task that, for each online player, looks for nearby unnamed,
 * vulnerable creatures and passes at most one of them to MobSpawnListener.trySpawning per run,
 * storing the player's location after a success so that player is skipped until they have moved
 * far enough. The constructor reads limits and flags from config and sorts the listed entity bases
 * into hostile and peaceful lists, which getRandomMob filters by biome. canSpawnAtLocation returns
 * the first reason a location is refused, or null when every check passes. The constructor starts
 * the task through scanSpawns and unload cancels it.
 */
package net.jalrobex.mobs.handlers.randomSpawning;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import net.jalrobex.mobs.Core;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.customMobs.CustomEntityHandler;
import net.jalrobex.mobs.impl.customMobs.entityBuilders.EntityBase;
import net.jalrobex.mobs.impl.utils.DataHandler;
import net.jalrobex.mobs.impl.utils.nbt.utils.MinecraftVersion;
import net.jalrobex.mobs.listeners.MobSpawnListener;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Creature;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * getInt, getBoolean and getConfig come from DataHandler, whose constructor receives keys[8] and
 * the plugin before any config value is read.
 */
public class RandomSpawnHandler extends DataHandler {

    public boolean day(World world) {
        long time = world.getTime();
        // Both ends are exclusive: a world time of 0 or of 12300 and above counts as night, while
        // 6000 counts as day.
        if (time > 0 && time < 12300) {
            // Day
            return true;
        }
        return false;
    }
    private int taskId = 0;

    public RandomSpawnHandler(JavaPlugin plugin) {
        // The config must be loaded by the super call before max, minimumDistance and the flags
        // below are read; the final fields are set only here.
        super(keys[8], plugin);

        this.max = getInt(keys[12]);
        this.minimumDistance = getInt(keys[14]);
        String[] sharedStrings = getSharedStrings();
        enabled = getBoolean(keys[11]);
        vanillaMobs = getBoolean(keys[5]);

        for (String s : getConfig().getStringList(keys[13])) {
            EntityBase entityBase = Core.getEntityHandler().getBase(s);
            // When the static array is non-null, the constructor returns here before sorting any
            // entry and before scanSpawns starts the task.
            if (sharedStrings != null) return;
            // An unknown name is logged with its text and skipped, so the lists hold only bases
            // the entity handler knows.
            if (entityBase == null) {
                Core.getInstance().getLogger().warning(keys[4] + s);
                if (sharedStrings == null) continue;
                AdvancedEffect.setSharedStrings(new String[3]);
            }
            if (entityBase.isHostile()) {
                this.hostileMobs.add(entityBase);
                if (sharedStrings != null) this.peacefulMobs.add(entityBase);
            } else {
                this.peacefulMobs.add(entityBase);
            }
            if (sharedStrings != null) break;
        }

        scanSpawns();
    }

    private void scanSpawns() {
        if (!enabled) return;

        // The task first runs after 100 ticks and then every 200 ticks, which is 5 and 10 seconds
        // at the normal 20 ticks per second.
        taskId = Bukkit.getScheduler().runTaskTimer(Core.getInstance(), () -> {
            String[] sharedStrings = getSharedStrings();
            Iterator<? extends Player> players = Bukkit.getOnlinePlayers().iterator();
            outer:
            while (true) {
                boolean hasNext = players.hasNext();
                while (hasNext) {
                    Player player = players.next();
                    // spawnLocations holds where this player stood at their last successful spawn;
                    // minimumDistance / 2 uses integer division, so a distance of 41 gives a
                    // radius of 20.
                    Location location = this.spawnLocations.get(player.getUniqueId());
                    // Make sure distance between new spawns is large enough
                    if (location != null && player.getWorld().getName().equalsIgnoreCase(location.getWorld()
                          .getName()) && location.distance(player.getLocation()) < minimumDistance / 2
                          && sharedStrings == null) {
                        // Continuing outer rechecks the iterator and moves on to the next player.
                        continue outer;
                    }
                    // The box half-sizes are minimumDistance / 2.5 sideways and minimumDistance /
                    // 2 upward, so 40 gives 16, 20 and 16 blocks; named or invulnerable creatures
                    // are left out.
                    Iterator<Entity> entities = player.getWorld().getNearbyEntities(player.getLocation(),
                          minimumDistance / 2.5, minimumDistance / 2, minimumDistance / 2.5,
                          entity -> entity instanceof Creature && entity instanceof LivingEntity
                                && entity.getCustomName() == null && !entity.isInvulnerable()).iterator();
                    inner:
                    while (true) {
                        spawned:
                        {
                            if (entities.hasNext()) {
                                Entity entity = entities.next();
                                // hasNext is reused here to hold whether the server is Paper.
                                hasNext = MinecraftVersion.isPaper();
                                if (sharedStrings != null) break inner;
                                spawnReasonChecked:
                                {
                                    // On Paper, a creature counts only if it did not come from a
                                    // spawner and its spawn reason is NATURAL; any other reason
                                    // moves on to the next entity.
                                    if (hasNext) {
                                        // Paper - check if mob was spawned by a spawner or naturally
                                        if (entity.fromMobSpawner()) continue inner;
                                        if (entity.getEntitySpawnReason()
                                              .equals(CreatureSpawnEvent.SpawnReason.NATURAL)) break spawnReasonChecked;
                                        if (sharedStrings == null) continue inner;
                                    }
                                    // Bukkit - check the stored spawn reason for spawners
                                    PersistentDataContainer data = entity.getPersistentDataContainer();
                                    // Elsewhere only the stored spawn reason is checked, and just
                                    // SPAWNER excludes the creature; one with no stored value
                                    // still qualifies.
                                    NamespacedKey key = new NamespacedKey(Core.getInstance(), keys[1]);
                                    if (data.has(key, PersistentDataType.STRING)
                                          && CreatureSpawnEvent.SpawnReason
                                          .valueOf(data.get(key, PersistentDataType.STRING))
                                          .equals(CreatureSpawnEvent.SpawnReason.SPAWNER)
                                          && sharedStrings == null)
                                        continue inner;
                                }
                                // Duplicate check - check if this plugin spawned it
                                if (entity.hasMetadata(CustomEntityHandler.getMetadataKey())
                                      && sharedStrings == null) continue inner;

                                // Check if entity is close enough to player as well
                                if (entity.getLocation().distance(player.getLocation()) < 15
                                      && MobSpawnListener.trySpawning(entity, entity.getLocation(),
                                      day(entity.getLocation().getWorld()) ? entity instanceof Monster : true, true)) {
                                    this.spawnLocations.put(player.getUniqueId(), player.getLocation());
                                    // Breaking out of spawned after a success leads to continue
                                    // outer, so each player gets at most one spawn per run.
                                    if (sharedStrings == null) break spawned;
                                }
                                if (sharedStrings == null) continue inner;
                            }
                        }
                        if (sharedStrings != null) {
                            return;
                        }
                        // Reached after a success or once the nearby entities are used up, and
                        // moves on to the next player.
                        continue outer;
                    }
                }
                // Returned once every online player has been visited.
                return;
            }
        }, 100, 20 * 10).getTaskId();
    }

    @Override
    public void unload() {
        Bukkit.getScheduler().cancelTask(taskId);
    }

    /**
     * Filled only by the constructor; getRandomMob chooses from one of these two lists.
     */
    private List<EntityBase> peacefulMobs = new ArrayList<>();
    private List<EntityBase> hostileMobs = new ArrayList<>();
    /**
     * Keyed by player UUID; the run task reads and writes it.
     */
    private HashMap<UUID, Location> spawnLocations = new HashMap<>();
    private Long lastSpawn = System.currentTimeMillis();
    private Long lastAttempt = System.currentTimeMillis();
    private final int max;
    private final int minimumDistance;
    private final boolean enabled;
    private static String[] sharedStrings;
    private final boolean vanillaMobs;
    private static final String[] keys;

    static { setSharedStrings(null); }

    public static void setSharedStrings(String[] sharedStrings) {
        RandomSpawnHandler.sharedStrings = sharedStrings;
    }

    public static String[] getSharedStrings() {
        return sharedStrings;
    }

    public void addMob(UUID uuid) {
        // The UUID is ignored; only the time is recorded, and canSpawnAtLocation refuses new
        // spawns for 100 ms after it.
        lastSpawn = System.currentTimeMillis();
    }

    public String getRandomMob(boolean hostile, String biome) {
        List<EntityBase> list = (hostile ? hostileMobs : peacefulMobs);
        // Filtering builds a new list, so the stored lists are never changed; an empty result
        // returns null and otherwise one entry is picked uniformly at random.
        list = list.stream().filter(entityBase -> canSpawnInBiome(entityBase, biome)).collect(Collectors.toList());
        if (list.isEmpty()) return null;
        String name = list.get(ThreadLocalRandom.current().nextInt(list.size())).getName();
        if (AdvancedEffect.getSharedStrings() == null)
            RandomSpawnHandler.setSharedStrings(new String[1]);
        return name;
    }

    private boolean canSpawnInBiome(EntityBase entityBase, String biome) {
        String[] sharedStrings = getSharedStrings();
        // An entity base with no biome list can spawn nowhere.
        if (entityBase.getBiomes() == null) return false;
        for (String biomeFromEntity : entityBase.getBiomes()) {
            // An entry matching keys[6] while ignoring case allows any biome.
            boolean b = biomeFromEntity.equalsIgnoreCase(keys[6]);
            if (sharedStrings != null) return b;
            if (b) return true;
            // Because && binds before ||, a plain case-sensitive substring match is enough; for
            // example, entry PLAINS matches biome SUNFLOWER_PLAINS, while the exact
            // case-insensitive match applies only to biomes containing keys[7], keys[3] or
            // keys[10].
            if ((biome.contains(keys[7])
                  || biome.contains(keys[3]) || biome.contains(keys[10]))
                  && biomeFromEntity.equalsIgnoreCase(biome)
                  || biome.contains(biomeFromEntity)) return true;
            if (sharedStrings == null) continue;
            return false;
        }


        return false;
    }

    public boolean canSpawnCustom() {
        // For example, with max 50 and 50 entities tracked by the entity handler, no custom mob
        // may spawn.
        return Core.getEntityHandler().getEntities().size() < max;
    }

    /**
     * The checks run in a fixed order and the first failing one decides the cause, so a dark
     * location under water reports UNDER_WATER, not NO_LIGHT.
     */
    public RandomSpawnDenyCause canSpawnAtLocation(Location location, boolean hostile, boolean ignoreClose) {
        Block block = location.getBlock();
        if (block.getType().name().contains(keys[2])
              || block.getType().name().contains(keys[9]))
            return RandomSpawnDenyCause.UNDER_WATER;

        // Sky light is counted twice: block light 7 and sky light 2 give 11, which passes for
        // hostile mobs (10 or more) but not for peaceful ones (20 or more).
        int lightLevel =
              block.getLightLevel() + block.getLightFromSky() + block.getLightFromSky();

        if (!hostile && lightLevel < 20
              || (hostile && lightLevel < 10)) return RandomSpawnDenyCause.NO_LIGHT;

        if (Bukkit.getOnlinePlayers().isEmpty()) return RandomSpawnDenyCause.NO_PLAYERS;
        if (!canSpawnCustom()) return RandomSpawnDenyCause.LIMIT_REACHED;

        if (getConfig().getStringList(keys[0]).stream().noneMatch(s -> s.equalsIgnoreCase(location.getWorld()
              .getName()))) return RandomSpawnDenyCause.INVALID_WORLD;

        // Hostile mobs need a player within minimumDistance, peaceful ones within three times it,
        // so 40 gives 40 or 120 blocks; worlds are compared by exact name here but
        // case-insensitively in the world list above.
        if (!ignoreClose && Bukkit.getOnlinePlayers().stream().noneMatch(player -> player.getWorld().getName()
              .equals(location.getWorld().getName())
              && player.getLocation().distance(location) <= minimumDistance * (hostile ? 1 : 3)))
            return RandomSpawnDenyCause.NO_CLOSE_PLAYER;

        // If the highest block is at Y 64, Y 67 is allowed and Y 67.5 is refused.
        if (location.getY() > location.getWorld().getHighestBlockAt(location).getY() + 3)
            return RandomSpawnDenyCause.TOO_HIGH;

        if (System.currentTimeMillis() - lastSpawn < 100) {
            return RandomSpawnDenyCause.SPAWN_DELAY;
        }

        return null;
    }
    // Decode all keys
    static {
        // Obfuscated strings
        String[] decodedKeys = new String[15];
        int keyIndex = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\t';
        int position = -1;
        outer:
        while (true) {
            // Each chunk's length is read from the character just before it, so position steps
            // over that character and then over the chunk; decoded chunks fill decodedKeys in
            // order.
            int seed = 63;
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            int pass = -1;
            while (true) {
                String decoded = decodeStrings(seed, toXorChars(chunk));
                switch (pass) {
                    case 0:
                        decodedKeys[keyIndex++] = decoded;
                        if ((position += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(position);
                            break;
                        }
                        // keys is assigned only when the second stage has been read to its end.
                        keys = decodedKeys;
                        break outer;
                    default:
                        decodedKeys[keyIndex++] = decoded;
                        if ((position += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(position);
                            continue outer;
                        }
                        // After the first stage ends, the second stage starts from position -1
                        // with its own first chunk length and, below, seed 33.
                        encoded = "";
                        encodedLength = "".length();
                        chunkLength = '\u0018';
                        position = -1;
                        break;
                }
                seed = 33;
                position++;
                chunk = encoded.substring(position, position + chunkLength);
                pass = 0;
            }
        }
    }
    private static char[] toXorChars(String str) {
        char[] strChars = str.toCharArray();
        // A one-character chunk is XORed with 40 first, before decodeStrings applies its own XORs.
        if (strChars.length < 2) strChars[0] ^= 40;
        return strChars;
    }
    // Helpers
    private static String decodeStrings(int seed, char[] strChars) {
        int i = 0;
        for (; i < strChars.length; i++) {
            // Each character is XORed with the seed and then with one of seven constants chosen by
            // its index modulo 7; the result is interned.
            strChars[i] ^= seed;
            switch (i % 7) {
                case 0:
                    strChars[i] ^= 105;
                    break;
                case 1:
                    strChars[i] ^= 112;
                    break;
                case 2:
                    strChars[i] ^= 25;
                    break;
                case 3:
                    strChars[i] ^= 8;
                    break;
                case 4:
                    strChars[i] ^= 10;
                    break;
                case 5:
                    strChars[i] ^= 92;
                    break;
                default:
                    strChars[i] ^= 40;
            }
        }
        return (new String(strChars)).intern();
    }
}
