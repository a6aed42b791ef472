/*
 * Collects a living entity's items as StackItem entries tagged with a RollItemType, and getItems
 * picks the source: both hands, the six equipment slots, or inventory contents. getAllItems starts
 * from getMainItems and appends inventory stacks not similar to an equipped one, while get reads
 * the inventory alone. Each method reads the static array held by StackItem, and when it is null
 * the inventory loops stop after the first slot and keep a null stack. getItemsInHands and
 * getMainItems may also install fresh arrays in StackItem or AdvancedEffect.
 */
package net.jalrobex.mobs.impl.commons.effects.actions.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

public class GetAllRollItems {

  /**
   * Get all items
   * @param livingEntity entity
   * @return list of all items
   */
  public static List<StackItem> getAllItems(LivingEntity livingEntity) {
    AdvancedEffect[] advancedEffects = StackItem.getEffects();

    List<StackItem> main = GetAllRollItems.getMainItems(livingEntity);
    // Plain stacks of the equipped entries, matched with isSimilar below so that an inventory
    // stack equal to worn or held gear is not listed a second time.
    List<ItemStack> mainItems = main.stream().map(e -> e.item).collect(Collectors.toList());

    if (livingEntity instanceof InventoryHolder) {
      InventoryHolder inventoryHolder = (InventoryHolder) livingEntity;
      for (ItemStack itemStack : inventoryHolder.getInventory().getContents()) {

        // Empty slots are skipped unless the shared array is null, in which case the first slot is
        // added even when it holds nothing.
        if (itemStack != null || advancedEffects == null) {
          // The duplicate check only runs while the shared array is set.
          if (mainItems.stream().anyMatch(e -> e.isSimilar(itemStack)) && advancedEffects != null) {
            continue;
          }

          main.add(new StackItem(itemStack, RollItemType.OTHER));
        }

        // without effects only the first slot is taken
        if (advancedEffects == null) {
          break;
        }

      }

    }

    return main;
  }

  /**
   * Get all items from inventory (for death drops)
   * @param livingEntity entity
   * @return all items
   */
  public static List<StackItem> get(LivingEntity livingEntity) {
    AdvancedEffect[] advancedEffects = StackItem.getEffects();

    List<StackItem> main = new ArrayList<>();

    if (livingEntity instanceof InventoryHolder) {
      InventoryHolder inventoryHolder = (InventoryHolder) livingEntity;
      for (ItemStack itemStack : inventoryHolder.getInventory().getContents()) {

        // Same rule as getAllItems, but with no duplicate check against equipment.
        if (itemStack != null || advancedEffects == null) {

          main.add(new StackItem(itemStack, RollItemType.OTHER));
        }

        // without effects only the first slot is taken
        if (advancedEffects == null) {
          break;
        }

      }

    }

    return main;
  }

  /**
   * Get all items in hand(s)
   * @param livingEntity entity
   * @return items
   */
  public static List<StackItem> getItemsInHands(LivingEntity livingEntity) {
    AdvancedEffect[] advancedEffects = StackItem.getEffects();

    EntityEquipment entityEquipment = livingEntity.getEquipment();

    // Arrays.asList gives a fixed-size list that callers cannot grow, and null items are kept, so
    // a non-player always yields an OFFHAND entry holding null.
    List<StackItem> main = Arrays.asList(
        new StackItem(entityEquipment.getItemInHand(), RollItemType.HAND),
        new StackItem(livingEntity instanceof Player ? entityEquipment.getItemInOffHand() : null, RollItemType.OFFHAND)
    );
    // When AdvancedEffect's cache is unset, StackItem's shared array is replaced by a new
    // three-slot one, dropping any earlier contents.
    if (AdvancedEffect.getCache() == null) {
      StackItem.setEffects(new AdvancedEffect[3]);
    }
    return main;
  }

  /**
   * Get all items in main slots
   * @param livingEntity entity
   * @return items
   */
  public static List<StackItem> getMainItems(@NotNull LivingEntity livingEntity) {
    AdvancedEffect[] advancedEffects = StackItem.getEffects();

    EntityEquipment entityEquipment = livingEntity.getEquipment();

    // Entries run helmet, chestplate, leggings, boots, hand, off hand; null items are filtered
    // out, so a mob with no gear gives an empty list.
    List<StackItem> main = Arrays.asList(
        new StackItem(entityEquipment.getHelmet(), RollItemType.HELMET),
        new StackItem(entityEquipment.getChestplate(), RollItemType.CHESTPLATE),
        new StackItem(entityEquipment.getLeggings(), RollItemType.LEGGINGS),
        new StackItem(entityEquipment.getBoots(), RollItemType.BOOTS),
        new StackItem(entityEquipment.getItemInHand(), RollItemType.HAND),
        new StackItem(livingEntity instanceof Player ? entityEquipment.getItemInOffHand() : null, RollItemType.OFFHAND)
    ).stream().filter(e -> e.getItem() != null).collect(Collectors.toList());
    // When StackItem's shared array is null, AdvancedEffect gets a new three-slot string cache.
    if (advancedEffects == null) {
      AdvancedEffect.setCache(new String[3]);
    }
    
    return main;
  }

  /**
   * Get items for the given roll type
   * @param livingEntity entity
   * @param rollItemType roll type
   * @return items
   */
  public static List<StackItem> getItems(LivingEntity livingEntity, RollItemType rollItemType) {
    // Any roll type not listed here gives a new empty list rather than null.
    switch (rollItemType) {
      case HANDS:
        return getItemsInHands(livingEntity);
      case ALL:
        return getAllItems(livingEntity);
      case GET_FOR_DEATH:
        return get(livingEntity);
      case MAIN:
        return getMainItems(livingEntity);
      default:
        return new ArrayList<>();
    }
  }



}
