/*
 * Looks up AdvancedEntity objects by name and caches each valid one it finds. Name lookups first
 * scan the cache, ignoring case, and otherwise build a new entity. The two other entry points turn
 * a custom mob instance or a spawner item into a name and then use the same lookup. The one fixed
 * string is decoded once, when the class loads.
 */
package net.jalrobex.mobs.handlers.entities;

import java.util.ArrayList;
import java.util.List;

import net.jalrobex.mobs.impl.customMobs.entityInstance.CustomEntityInstance;
import net.jalrobex.mobs.impl.utils.nbt.NBTapi;

import org.bukkit.inventory.ItemStack;

public class EntityMatcher {
    /**
     * Cache of entities already resolved. It grows by one for each new name that resolves to a
     * valid entity and is never cleared here.
     */
    private List<AdvancedEntity> advancedEntityList = new ArrayList<>();
    private static final String STRIPPED_FROM_SPAWNER = decryptString(40, prepareChars(""));

    public AdvancedEntity getEntity(String entityNameOrType) {
        // The match is on getName(), which is the base name for custom mobs and the enum constant
        // name for vanilla types. So "zombie" finds a cached entry named "ZOMBIE".
        AdvancedEntity entity = advancedEntityList.stream().filter(ae -> ae.getName().equalsIgnoreCase(entityNameOrType)).findFirst().orElse(null);
        if (entity == null) {
            entity = new AdvancedEntity(entityNameOrType);
            // Invalid results are not cached, so an unknown name builds and discards a new
            // AdvancedEntity on every call and returns null each time.
            if (!entity.isValid()) {
                return null;
            }
            advancedEntityList.add(entity);
        }
        return entity;
    }

    public AdvancedEntity getEntity(CustomEntityInstance entityInstance) {
        return getEntity(entityInstance.getEntityMeta().getEntityType());
    }

    public AdvancedEntity getEntityFromSpawner(ItemStack spawner) {
        // Removes every occurrence of the decoded marker from the entity id read from the
        // spawner's NBT before the name lookup.
        return getEntity(NBTapi.getEntity(spawner).replace(STRIPPED_FROM_SPAWNER, ""));
    }

    private static char[] prepareChars(String line) {
        char[] prepared = line.toCharArray();
        if (prepared.length < 2)
            prepared[0] = (char)(prepared[0] ^ 15);
        return prepared;
    }

    /**
     * Each char is XORed with keyChar and with a constant chosen by its index mod 7; since XOR
     * undoes itself, the same routine both encodes and decodes.
     */
    private static String decryptString(int keyChar, char[] preparedChars) {
        for(int index = 0, count = preparedChars.length; count > index; index++) {
            switch (index % 7) {
                case 0: preparedChars[index] = (char)(preparedChars[index] ^ keyChar ^ 16);
                    break;
                case 1: preparedChars[index] = (char)(preparedChars[index] ^ keyChar ^ 39);
                    break;
                case 2: preparedChars[index] = (char)(preparedChars[index] ^ keyChar ^ 112);
                    break;
                case 3: preparedChars[index] = (char)(preparedChars[index] ^ keyChar ^ 88);
                    break;
                case 4: preparedChars[index] = (char)(preparedChars[index] ^ keyChar ^ 16);
                    break;
                case 5: preparedChars[index] = (char)(preparedChars[index] ^ keyChar ^ 79);
                    break;
                default: preparedChars[index] = (char)(preparedChars[index] ^ keyChar ^ 15);
                    break;
            }
        }

        return new String(preparedChars).intern();
    }
}
