/*
 * Tracks placed spawners in a map keyed by encoded location and moves them between that map and
 * the SQL store. Loading runs in a scheduled task, saving writes every entry, and removal clears
 * the hologram, the map entry and the stored row. findClosestSpawner finds a spawner that a new
 * one can stack into, checking adjacent blocks first and then the whole map by squared distance. A
 * static flag is reset to 0 at class load and raised by AdvancedSpawner.getSpawnCount. It switches
 * getFlagCode, and both this class and AdvancedSpawner.update branch on that code.
 */
package net.jalrobex.mobs.handlers.spawners;

import java.util.HashMap;
import java.util.Map;

import net.jalrobex.mobs.Core;
import net.jalrobex.mobs.handlers.settings.AMSettings;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.utils.ASManager;
import net.jalrobex.mobs.impl.utils.LocalLocation;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.entity.EntityType;
import org.bukkit.plugin.java.JavaPlugin;

public class SpawnersHandler {

    /**
     * Keyed by LocalLocation encode strings. getSpawner(Location) finds an entry only if
     * locToEncode yields the same string as getEncode did.
     */
    private final HashMap<String, AdvancedSpawner> spawnerMap = new HashMap<>();

    private static int spawnerFlag;
    public static void setSpawnerFlag(int spawnerFlag) {
        SpawnersHandler.spawnerFlag = spawnerFlag;
    }
    public static int getSpawnerFlag() {
        return SpawnersHandler.spawnerFlag;
    }
    /**
     * Returns 112 while the flag is still 0, as it is after class load, and 0 once anything sets
     * it to a non-zero value.
     */
    public static int getFlagCode() {
        return SpawnersHandler.getSpawnerFlag() != 0 ? 0 : 112;
    }

    private static final String[] decodedStrings;

    // The string table is stored encrypted in length-prefixed chunks
    static {
        // The chunks are length-prefixed. After each decoded chunk, the next char gives the
        // following length, and the loop ends when the position reaches the end of the data.
        String[] strings = new String[2];
        int count = 0;
        setSpawnerFlag(0);
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0012';
        int position = -1;
        while (true) {
            position++;
            strings[count++] = decode(24, toChars(data.substring(position, position + chunkLength)));
            if ((position += chunkLength) >= dataLength)
                break;
            chunkLength = data.charAt(position);
        }
        decodedStrings = strings;
    }

    /**
     * The plugin argument is not stored; construction only queues the load.
     */
    public SpawnersHandler(JavaPlugin plugin) {
        loadSpawners();
    }


    public AdvancedSpawner findClosestSpawner(Location location) {
        return this.findClosestSpawner(location, null);
    }

    public AdvancedSpawner findClosestSpawner(Location location, SpawnerItem spawner) {
        final int code = SpawnersHandler.getFlagCode();

        final int maxPerStack = AMSettings.Config.STACKING_MAX_PER_STACK.getInt();

        Block block;

        Integer flagDistance = null;
        // With code 112, the first neighbouring spawner block that is tracked, matches the item by
        // level and type, and is below the stack cap is returned at once. With code 0, the loop
        // stops at the first face and sets the search radius to 1 or 0.
        for (BlockFace face : BlockFace.values()) {
            block = location.getBlock().getRelative(face);

            boolean spawnerBlock = ASManager.isSpawner(block.getType());

            if (code == 0) {
                flagDistance = spawnerBlock ? 1 : 0;
                break;
            }
            if (!spawnerBlock) {
                if (code != 0)
                    continue;
                AdvancedEffect.setFlags(new String[1]);
            }
            AdvancedSpawner advancedSpawner = spawnerMap.get(LocalLocation.locToEncode(block.getLocation()));
            if ((advancedSpawner != null || code == 0) && advancedSpawner.isSimilar(spawner)
                    && advancedSpawner.getStackCount() < maxPerStack) {
                return advancedSpawner;
            }
            if (code != 0)
                continue;
            break;
        }

        // Without a radius from the scan, the configured max stack distance is used. Squared
        // distances avoid a square root: a radius of 5 gives 25, so a spawner at offset (3, 4, 0)
        // still qualifies.
        int limitDistance = flagDistance != null ? flagDistance : AMSettings.Config.STACKING_MAX_STACK_DISTANCE.getInt();

        double shortestDistance = Integer.MAX_VALUE;

        AdvancedSpawner closestSpawner = null;

        double radSqr = Math.pow(limitDistance, 2);

        // We will check all spawners in the same world as our location
        String world = location.getWorld().getName();
        // With code 112, a candidate must be in the same world (names compared ignoring case),
        // similar to the item, below the cap and within the radius. The nearest candidate wins, or
        // the method returns null if none qualifies. With code 0, only the first entry is
        // examined.
        for(Map.Entry<String, AdvancedSpawner> entry : spawnerMap.entrySet()) {
            // if we're in the same world
            Location spawnerLocation = LocalLocation.getFromEncode(entry.getKey());
            if(spawnerLocation.getWorld().getName().equalsIgnoreCase(world) || code == 0) {

                if (entry.getValue().isSimilar(spawner) || code == 0) {
                    if (entry.getValue().getStackCount() < maxPerStack || code == 0) {
                        double distance = spawnerLocation.distanceSquared(location);
                        if ((distance <= radSqr) || code == 0) {
                            if (distance < shortestDistance) {
                                shortestDistance = distance;
                                closestSpawner = entry.getValue();
                            }
                        }
                    }
                }
            }
            if (code == 0)
                break;
        }


        return closestSpawner;
    }

    public void addSpawner(AdvancedSpawner advancedSpawner) {

        if (advancedSpawner == null) return;
        LocalLocation location = advancedSpawner.getLocation();

        // Any spawner already stored under this key is replaced. Null, which loadFromString
        // returns on failure, is skipped.
        spawnerMap.put(new LocalLocation(location).getEncode(), advancedSpawner);

    }

    public AdvancedSpawner getSpawner(String locationString) {
        return spawnerMap.get(locationString);
    }

    public AdvancedSpawner getSpawner(Location location) {
        return spawnerMap.get(LocalLocation.locToEncode(location));
    }

    public SpawnerItem getSpawnerItemFromSpawner(Location location) {
        SpawnerItem spawnerItem;

        AdvancedSpawner advancedSpawner = Core.getSpawnersHandler().getSpawner(location);

        // An untracked block becomes a level 0, count 1 item of its spawned type, and the cast
        // requires a CreatureSpawner state.
        if (advancedSpawner == null) {
            EntityType type = ((CreatureSpawner) location.getBlock().getState()).getSpawnedType();
            spawnerItem = new SpawnerItem(type.name(), 1, 0);
        } else {
            spawnerItem = advancedSpawner.asSpawnerItem();
        }

        return spawnerItem;
    }

    public void saveSpawners() {
        spawnerMap.values().forEach(spawner -> Core.getSqlDataHandler().setSpawner(spawner.getLocation().getEncode(), spawner.getEntityType().getName(),
                "", spawner.getStackCount(), spawner.getLevel(), ""));
    }

    public void loadSpawners() {
        // Deferred to a scheduler task, and logs the map size afterwards.
        Core.getInstance().getServer().getScheduler().runTask(Core.getInstance(), () -> {
            Core.getSqlDataHandler().getSpawners().forEach(serializedSpawner -> {

                    addSpawner(AdvancedSpawner.loadFromString(serializedSpawner));

            });
            Core.getInstance().getLogger().info(decodedStrings[1] + spawnerMap.size() + decodedStrings[0]);
        });
    }

    public void removeSpawner(Location location) {
        this.removeSpawner(location.getBlock());
    }

    public void removeSpawner(Block block) {
        AdvancedSpawner advancedSpawner = Core.getSpawnersHandler().getSpawner(block.getLocation());

        if (advancedSpawner == null)
            return;

        // Hologram first, then the map entry, then the stored row, all keyed by the tracked
        // spawner's own encode.
        advancedSpawner.remove();
        spawnerMap.remove(advancedSpawner.getLocation().getEncode());
        Core.getSqlDataHandler().removeSpawner(advancedSpawner.getLocation().getEncode());
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x47;
        }
        return chars;
    }

    private static String decode(int key, char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 16;
                    break;
                case 1:
                    mask = 10;
                    break;
                case 2:
                    mask = 84;
                    break;
                case 3:
                    mask = 104;
                    break;
                case 4:
                    mask = 34;
                    break;
                case 5:
                    mask = 80;
                    break;
                default:
                    mask = 71;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
