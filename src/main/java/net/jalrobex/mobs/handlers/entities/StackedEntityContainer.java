/*
 * Tracks one stacked mob: its UUID, type, stack size, upgrade level and, once found, the live
 * entity. update() finds that entity by UUID and gives it a visible name from a locale template,
 * filling in the type name and the formatted stack count. For custom mobs the name goes on the top
 * armor stand instead. EntitiesHandler registers these by UUID and drops them when
 * getEntityInstance() is null or dead, and RecoveryHandler queues them per chunk.
 */
package net.jalrobex.mobs.handlers.entities;

import java.text.NumberFormat;
import java.util.Optional;
import java.util.UUID;

import net.jalrobex.mobs.Core;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;

public class StackedEntityContainer {
    private UUID entityUUID;
    private final AdvancedEntity advancedEntity;
    private int stackCount;
    private int upgradeLevel;

    private String lastLocation = null;
    /**
     * While this is empty, getEntityInstance() falls back to looking the entity up by UUID.
     */
    private Optional<Entity> entityInstance = Optional.ofNullable(null);

    public String getLastLocation() {
        return lastLocation;
    }

    public void setLastLocation(String lastLocation) {
        this.lastLocation = lastLocation;
    }

    public void setEntityInstance(Entity entity) {
        this.entityInstance = Optional.ofNullable(entity);
        // With a null entity the Optional becomes empty and getUniqueId() throws, which is caught,
        // so the previous UUID is kept.
        try {
            this.entityUUID = entity.getUniqueId();
        } catch (Exception ignore) {}
    }

    public Entity getEntityInstance() {
        // orElse evaluates its argument every time, so the UUID lookup runs even when an instance
        // is stored.
        return this.entityInstance.orElse(Bukkit.getEntity(entityUUID));
    }

    public final UUID getEntityUUID() {
        return this.entityUUID;
    }

    public final AdvancedEntity getAdvancedEntity() {
        return this.advancedEntity;
    }

    public int getStackCount() {
        return stackCount;
    }

    public void setStackCount(int stackCount) {
        this.stackCount = stackCount;
    }

    public int getUpgradeLevel() {
        return upgradeLevel;
    }

    /**
     * The amount is added with no bounds check, so a negative amount can bring the count to zero
     * or below.
     */
    public void addToStack(int amount) {
        this.setStackCount(this.getStackCount() + amount);
    }

    public StackedEntityContainer update() {
        // A count of zero or below leaves the name unchanged.
        if (this.getStackCount() <= 0)
            return this;

        // Searches by UUID only when no instance is stored yet, and the search may still return
        // null.
        if (!this.entityInstance.isPresent()) {
            this.setEntityInstance(Bukkit.getEntity(this.entityUUID));
        }
        Entity instance = this.getEntityInstance();

        if (instance == null) {
            return this;
        }

        // For custom mobs, the entity handler matches the mob by UUID and the label goes on its
        // top armor stand.
        if (this.advancedEntity.isCustom()) {
            instance = Core.getEntityHandler().matchEntity(
                    instance.getUniqueId()).getEntityMeta().getTopArmorStand();
        }

        // The template's two placeholders get the type name and the count formatted for the
        // default locale. For example, 1234 becomes "1,234" under an English locale.
        instance.setCustomName(
                Core.getLocaleHandler()
                .getString(decodedStrings[1])
                .replace(decodedStrings[2], this.getAdvancedEntity().getName())
                        .replace(decodedStrings[0], NumberFormat.getNumberInstance().format(this.getStackCount()))
        );
        instance.setCustomNameVisible(true);

        // Returning this lets callers chain it, as in addEntity(uuid, new
        // StackedEntityContainer(...).update()).
        return this;
    }

    /**
     * No entity is resolved here, so the instance stays empty until update() or
     * setEntityInstance() runs.
     */
    public StackedEntityContainer(UUID entityUUID, AdvancedEntity type, int stackCount, int upgradeLevel) {
        this.entityUUID = entityUUID;
        this.advancedEntity = type;
        AdvancedEntity.getCipherState();
        this.stackCount = stackCount;
        this.upgradeLevel = upgradeLevel;
        if (AdvancedEffect.getCipherState() == null)
            AdvancedEntity.setCipherState(new int[4]);
    }

    private static final String[] decodedStrings;

    // Decodes the packed string table; each part's length is stored before it.
    static {
        // The first part has a fixed length of 8 and no prefix. After each part, the next char
        // gives the following part's length. Example: the first part takes indices 0 to 7, its
        // length char is at 8, and the second part starts at 9.
        String[] decoded = new String[3];
        int c = 0;
        String encoded = "";
        int count = "".length();
        char splitLength = '\b';
        int index = -1;
        while (true) {
            index++;
            String part = decryptString(113, prepareChars(encoded.substring(index, index + splitLength)));
            decoded[c++] = part;
            if ((index += splitLength) >= count) {
                break;
            }
            splitLength = encoded.charAt(index);
        }
        decodedStrings = decoded;
    }

    /**
     * A single-char input gets an extra XOR with 84 before the positional pass.
     */
    private static char[] prepareChars(String line) {
        char[] prepared = line.toCharArray();
        if (prepared.length < 2)
            prepared[0] = (char)(prepared[0] ^ 84);
        return prepared;
    }

    private static String decryptString(int keyChar, char[] preparedChars) {
        for(int index = 0, count = preparedChars.length; count > index; index++) {
            switch (index % 7) {
                case 0: preparedChars[index] = (char)(preparedChars[index] ^ keyChar ^ 82);
                    break;
                case 1: preparedChars[index] = (char)(preparedChars[index] ^ keyChar ^ 22);
                    break;
                case 2: preparedChars[index] = (char)(preparedChars[index] ^ keyChar ^ 101);
                    break;
                case 3: preparedChars[index] = (char)(preparedChars[index] ^ keyChar ^ 12);
                    break;
                case 4: preparedChars[index] = (char)(preparedChars[index] ^ keyChar ^ 114);
                    break;
                case 5: preparedChars[index] = (char)(preparedChars[index] ^ keyChar ^ 4);
                    break;
                default: preparedChars[index] = (char)(preparedChars[index] ^ keyChar ^ 84);
                    break;
            }
        }

        return new String(preparedChars).intern();
    }
}
