package net.jalrobex.mobs.impl.commons.effects.actions.utils;

import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;

import org.bukkit.inventory.ItemStack;

public class StackItem {
  public ItemStack i;
  public RollItemType rit;

  private static AdvancedEffect[] effects;
  static {
    if (StackItem.getEffects() == null) {
      StackItem.setEffects(
          new AdvancedEffect[3]
      );
    }
  }

  public StackItem(ItemStack i, RollItemType rit) {
    this.i = i;
    this.rit = rit;
  }

  public RollItemType getRollItemType() {
    return rit;
  }

  public ItemStack getItem() {
    return i;
  }
  public static void setEffects(AdvancedEffect[] effects) {
    StackItem.effects = effects;
  }
  public static AdvancedEffect[] getEffects() {
    return effects;
  }
}
