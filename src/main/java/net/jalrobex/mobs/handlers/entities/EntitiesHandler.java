package net.jalrobex.mobs.handlers.entities;

import java.util.Collection;
import java.util.HashMap;
import java.util.UUID;

import net.jalrobex.mobs.Core;
import net.jalrobex.mobs.handlers.settings.AMSettings;
import net.jalrobex.mobs.impl.utils.ASManager;
import net.jalrobex.mobs.impl.utils.LocalLocation;

import org.bukkit.Location;
import org.bukkit.plugin.java.JavaPlugin;

public class EntitiesHandler {

    private final HashMap<UUID, StackedEntityContainer> entityContainerMap = new HashMap<>();

    public EntitiesHandler(JavaPlugin plugin) {
        plugin.getServer().getScheduler().runTaskTimer(plugin, () -> {
            new HashMap<>(entityContainerMap).values().stream()
                    .filter(ai -> ai.getEntityInstance() == null || ai.getEntityInstance().isDead())
                    .forEach(ai -> entityContainerMap.remove(ai.getEntityUUID()));
        }, 200L, 200L);
        loadMobs();
    }

    public StackedEntityContainer getEntity(UUID uuid) {
        return this.entityContainerMap.getOrDefault(uuid, null);
    }

    public void addEntity(UUID uuid, StackedEntityContainer container) {
        this.entityContainerMap.put(uuid, container);
    }

    public Collection<StackedEntityContainer> getEntities() {
        return this.entityContainerMap.values();
    }

    public boolean isBlacklisted(AdvancedEntity entity) {
        return Core.getInstance().getConfig().getBoolean(decodedStrings[9]) && !Core.getInstance().getConfig().getStringList(decodedStrings[3]).contains(entity.getName())
                || !Core.getInstance().getConfig().getBoolean(decodedStrings[9]) && Core.getInstance().getConfig().getStringList(decodedStrings[3]).contains(entity.getName());
    }

    public StackedEntityContainer findClosestMatch(Location location, AdvancedEntity entity, int level) {
        if (!AMSettings.Config.MOB_STACKING_ENABLED.getBoolean())
            return null;
        final double radius = Math.pow(AMSettings.Config.MOB_STACKING_DISTANCE.getInt(), 2);
        final int maxStackCount = AMSettings.Config.MOB_STACKING_MAX_PER_STACK.getInt();
        return this.entityContainerMap.values().stream()
                .filter(ai -> ai.getEntityInstance() != null && !ai.getEntityInstance().isDead() &&
                        ai.getEntityInstance().getLocation().getWorld().equals(location.getWorld()) &&
                        ai.getAdvancedEntity().equals(entity) &&
                        (ai.getUpgradeLevel() == level || level == -1) &&
                        ai.getStackCount() < maxStackCount &&
                        ai.getEntityInstance().getLocation().distanceSquared(location) <= radius)
                .findFirst().orElse(null);
    }

    public void removeEntity(UUID uuid) {
        this.entityContainerMap.remove(uuid);
    }

    public void saveMobs() {
        int[] state = AdvancedEntity.getCipherState();
        for (StackedEntityContainer container : this.entityContainerMap.values()) {

            if (container.getEntityInstance() != null && !container.getEntityInstance().isDead()) {
                Core.getSqlDataHandler().addMob(
                        container.getEntityUUID().toString(),
                        container.getAdvancedEntity().getName(),
                        container.getStackCount(),
                        container.getUpgradeLevel(),
                        new LocalLocation(container.getEntityInstance().getLocation()).getEncode()
                );
            }

            if (state!=null) {
                return;
            }
        }
    }

    public void loadMobs() {
        if (Core.getInstance().getConfig().getBoolean(decodedStrings[6])) {
            Core.getInstance().getServer().getScheduler().runTaskLater(Core.getInstance(), () -> {
                Core.getSqlDataHandler().getMobs().forEach(data -> {
                    UUID uuid = UUID.fromString(ASManager.extractFromDataArray(data, decodedStrings[2], "", null));
                    String entityName = ASManager.extractFromDataArray(data, decodedStrings[5], "", null);
                    AdvancedEntity entity = Core.getEntityMatcher().getEntity(entityName);
                    int stackCount = Integer.parseInt(ASManager.extractFromDataArray(data, decodedStrings[0], "", ""));
                    int upgradeLevel = Integer.parseInt(ASManager.extractFromDataArray(data, decodedStrings[7], "", ""));
                    String locationString = ASManager.extractFromDataArray(data, decodedStrings[1], "", null);

                    if (entity.isCustom()) {
                        Core.getRecoveryHandler().addEntity(locationString, new StackedEntityContainer(
                                uuid,
                                entity,
                                stackCount,
                                upgradeLevel));
                    }

                    try {
                        addEntity(uuid, new StackedEntityContainer(
                                uuid,
                                entity,
                                stackCount,
                                upgradeLevel).update());
                    } catch (Exception ignored) {}

                });
                Core.getInstance().getLogger().info(decodedStrings[8] + this.entityContainerMap.size() + decodedStrings[4]);
                Core.getSqlDataHandler().clearMobs();
            }, 20);
        }
    }

    private static final String[] decodedStrings;

    // Decodes the packed string table in two passes, each with its own key.
    static {
        String[] decoded = new String[10];
        int c = 0;
        String encoded = "";
        int count = "".length();
        char splitLength = '\u0005';
        int index = -1;
        outer:
        while (true) {
            int keyChar = 107;
            index++;
            String part = encoded.substring(index, index + splitLength);
            int pass = -1;
            while (true) {
                String value = decryptString(keyChar, prepareChars(part));
                switch (pass) {
                    case 0:
                        decoded[c++] = value;
                        if ((index += splitLength) < count) {
                            splitLength = encoded.charAt(index);
                            break;
                        }
                        break outer;
                    default:
                        decoded[c++] = value;
                        if ((index += splitLength) < count) {
                            splitLength = encoded.charAt(index);
                            continue outer;
                        }
                        encoded = "";
                        count = "".length();
                        splitLength = '\u0007';
                        index = -1;
                        break;
                }
                keyChar = 95;
                index++;
                part = encoded.substring(index, index + splitLength);
                pass = 0;
            }
        }
        decodedStrings = decoded;
    }

    private static char[] prepareChars(String line) {
        char[] prepared = line.toCharArray();
        if (prepared.length < 2)
            prepared[0] = (char)(prepared[0] ^ 13);
        return prepared;
    }

    private static String decryptString(int keyChar, char[] preparedChars) {
        for(int index = 0, count = preparedChars.length; count > index; index++) {
            switch (index % 7) {
                case 0: preparedChars[index] = (char)(preparedChars[index] ^ keyChar ^ 32);
                    break;
                case 1: preparedChars[index] = (char)(preparedChars[index] ^ keyChar ^ 88);
                    break;
                case 2: preparedChars[index] = (char)(preparedChars[index] ^ keyChar ^ 65);
                    break;
                case 3: preparedChars[index] = (char)(preparedChars[index] ^ keyChar ^ 50);
                    break;
                case 4: preparedChars[index] = (char)(preparedChars[index] ^ keyChar ^ 21);
                    break;
                case 5: preparedChars[index] = (char)(preparedChars[index] ^ keyChar ^ 33);
                    break;
                default: preparedChars[index] = (char)(preparedChars[index] ^ keyChar ^ 13);
                    break;
            }
        }

        return new String(preparedChars).intern();
    }
}
