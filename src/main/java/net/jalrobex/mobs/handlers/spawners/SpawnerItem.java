/*
 * Represents a spawner as an item, holding its entity type, upgrade level and amount together with
 * the ItemStack that stands for it. Two constructors build the stack through SpawnerItemFactory.
 * The third reads these values back from an existing stack, taking the amount from its size and
 * the level from an NBT tag. AdvancedSpawner creates these items with asSpawnerItem and compares
 * against them in isSimilar.
 */
package net.jalrobex.mobs.handlers.spawners;

import net.jalrobex.mobs.Core;
import net.jalrobex.mobs.handlers.entities.AdvancedEntity;
import net.jalrobex.mobs.handlers.itemFactory.SpawnerItemFactory;
import net.jalrobex.mobs.impl.utils.ASManager;
import net.jalrobex.mobs.impl.utils.nbt.NBTapi;

import org.bukkit.inventory.ItemStack;

public class SpawnerItem {

    private AdvancedEntity entity;
    private int upgradeLevel, count;
    private ItemStack spawnerItem;

    /**
     * Tag name under which the upgrade level is stored in item NBT, decoded once when the class
     * loads.
     */
    private static final String nbtKey = decode(102, toChars(""));

    public SpawnerItem(AdvancedEntity entity, int count, int upgradeLevel) {
        this.entity = entity;
        this.count = count;
        this.upgradeLevel = upgradeLevel;
        this.spawnerItem = SpawnerItemFactory.makeSpawner(this.entity, this.getCount(), upgradeLevel);
    }
    /**
     * The entity comes from the matcher's lookup of this name, not from the caller.
     */
    public SpawnerItem(String entity, int count, int upgradeLevel) {
        this.entity = Core.getEntityMatcher().getEntity(entity);
        this.count = count;
        this.upgradeLevel = upgradeLevel;
        this.spawnerItem = SpawnerItemFactory.makeSpawner(this.entity, this.getCount(), upgradeLevel);
    }

    public SpawnerItem(ItemStack spawnerItem) {
        this.spawnerItem = spawnerItem;
        this.count = spawnerItem.getAmount();
        // The tag value is passed to parseInt with 1 as its fallback argument.
        this.upgradeLevel = ASManager.parseInt(NBTapi.get(nbtKey, spawnerItem), 1);
        this.entity = Core.getEntityMatcher().getEntityFromSpawner(spawnerItem);
    }

    public ItemStack getSpawnerItem() {
        return spawnerItem;
    }
    public AdvancedEntity getEntity() {
        return entity;
    }

    public int getUpgradeLevel() {
        return upgradeLevel;
    }

    /**
     * Never below 1, so a stored count of 0 or less reports 1. The constructors pass this value,
     * not the raw field, to the factory.
     */
    public int getCount() {
        return Math.max(1, count);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x6a;
        }
        return chars;
    }

    /**
     * Each char is XORed with key ^ mask, where the mask cycles through seven constants by index %
     * 7. toChars first flips a lone char with its own constant.
     */
    private static String decode(int key, char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 98;
                    break;
                case 1:
                    mask = 35;
                    break;
                case 2:
                    mask = 82;
                    break;
                case 3:
                    mask = 92;
                    break;
                case 4:
                    mask = 59;
                    break;
                case 5:
                    mask = 61;
                    break;
                default:
                    mask = 106;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

}
