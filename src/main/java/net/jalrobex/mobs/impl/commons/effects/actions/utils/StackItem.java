/*
 * Pairs an ItemStack with the RollItemType slot it came from, and keeps a static AdvancedEffect
 * array shared by all callers through getEffects and setEffects.
 */
package net.jalrobex.mobs.impl.commons.effects.actions.utils;

import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;

import org.bukkit.inventory.ItemStack;

public class StackItem {
  public ItemStack item;
  public RollItemType rollItemType;

  private static AdvancedEffect[] effects;
  static {
    // At class load the unset field gets three empty slots, so getEffects returns non-null until
    // setEffects is passed null.
    if (StackItem.getEffects() == null) {
      StackItem.setEffects(
          new AdvancedEffect[3]
      );
    }
  }

  public StackItem(ItemStack item, RollItemType rollItemType) {
    this.item = item;
    this.rollItemType = rollItemType;
  }

  public RollItemType getRollItemType() {
    return rollItemType;
  }

  public ItemStack getItem() {
    return item;
  }
  public static void setEffects(AdvancedEffect[] effects) {
    StackItem.effects = effects;
  }
  public static AdvancedEffect[] getEffects() {
    return effects;
  }
}
