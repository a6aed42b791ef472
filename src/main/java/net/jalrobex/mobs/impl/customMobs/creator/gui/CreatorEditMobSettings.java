/*
 * Builds and handles an 18-slot creator menu that lists the base flags of the mob being edited.
 * Its static initializer unpacks the menu texts into the shared messages array through toChars and
 * decode. open fills the rows with filler items, then places one item for each flag that has a
 * value, tagged with the flag's name. onEditorClick reads that tag back. It either runs a
 * navigation action, or records the chosen flag in the editor state and hands the player a chat
 * prompt for the new value.
 */
package net.jalrobex.mobs.impl.customMobs.creator.gui;

import java.util.Locale;

import net.jalrobex.mobs.impl.customMobs.creator.MobCreation;
import net.jalrobex.mobs.impl.customMobs.creator.MobCreatorHandler;
import net.jalrobex.mobs.impl.customMobs.creator.requests.ChatInputRequest;
import net.jalrobex.mobs.impl.customMobs.creator.requests.ChatInputType;
import net.jalrobex.mobs.impl.customMobs.entityBuilders.subclass.EntityBaseFlag;
import net.jalrobex.mobs.impl.utils.ASManager;
import net.jalrobex.mobs.impl.utils.items.ItemBuilder;
import net.jalrobex.mobs.impl.utils.nbt.NBTapi;

import org.apache.commons.lang.StringUtils;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * A menu listing the base flag settings of the mob.
 */
public class CreatorEditMobSettings extends CreatorMenu {
  /**
   * Unpacked texts, read by index and used as titles, NBT tag keys, action names and material
   * names.
   */
  private static final String[] messages;

  static {
    // unpack the menu texts, stored as two packed strings with different keys
    String[] decoded = new String[16];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    char chunkLength = '*';
    int index = -1;
    int key = 123;
    boolean secondPart = false;
    // Each pass cuts one chunk whose length is the char value read before it, decodes it and
    // stores it at the next index; after the first string runs out, the second string is read the
    // same way with its own key.
    while (true) {
      index++;
      String chunk = packed.substring(index, index + chunkLength);
      decoded[count++] = decode(key, toChars(chunk));
      if ((index += chunkLength) < packedLength) {
        chunkLength = packed.charAt(index);
        continue;
      }
      if (secondPart) {
        break;
      }
      packed = "";
      packedLength = packed.length();
      chunkLength = '\u0016';
      index = -1;
      key = 118;
      secondPart = true;
    }
    messages = decoded;
  }

  /**
   * Holds the most recently constructed menu, and open() takes its title from it, so a menu must
   * be constructed before open() is called.
   */
  private static CreatorMenu instance;

  public CreatorEditMobSettings(JavaPlugin plugin) {
    super(plugin);
    instance = this;
    setInvName(messages[14]);
  }

  @Override
  void onEditorClick(CreatorClickEvent event) {
    Player player = event.getPlayer();
    String sharedTitle = getSharedTitle();

    ItemStack currentItem = event.getCurrentItem();
    String action = NBTapi.get(messages[15], currentItem);
    String setting = NBTapi.get(messages[5], currentItem);

    // An empty action tag counts as no action, so the click falls through to the setting tag.
    if (action != null && !action.isEmpty()) {
        // we have action
      menuAction: {
        if (action.equalsIgnoreCase(messages[12])) {
          CreatorMainMenu.open(player);
          MobCreatorHandler.getHandler().stopEditing(player.getUniqueId());
          // When no shared title is set, a match on this action leaves the labelled block and the
          // second comparison is skipped.
          if (sharedTitle == null) break menuAction;
        }
        if (action.equalsIgnoreCase(messages[11])) {
          player.closeInventory();
          MobCreatorHandler.getHandler().stopEditing(player.getUniqueId());
        }
      }
      if (action.equalsIgnoreCase(messages[6])) {
        CreatorEditMob.open(player);
        return;
      }
      if (action.equalsIgnoreCase(messages[9])) {
        player.closeInventory();
        return;
      }

      // An action matching none of the names still returns, so the setting tag is never read for
      // action items.
      return;
    }

    if (setting == null) return;

    // valueOf throws IllegalArgumentException if the tag holds a name that is not a flag.
    EntityBaseFlag flag = EntityBaseFlag.valueOf(setting);
    Object def = flag.getDef();
    // Remembering the flag in the editor state lets the later chat reply be applied to that flag;
    // closing the inventory leaves the player free to type it.
    event.getCreator().getState().setBaseFlag(flag);
    event.getCreator().addChatRequest(new ChatInputRequest(player.getUniqueId(),
        ChatInputType.EDIT_SETTING, messages[0] + def + ""));
    player.closeInventory();
  }

  public static void open(Player p) {
    Inventory inv = Bukkit.createInventory(null, 18, color(instance.getInvName()));
    MobCreation creator = MobCreatorHandler.getHandler().getEditor(p.getUniqueId());

    String sharedTitle = getSharedTitle();
    int slot = 0;
    // With no shared title, slots 0–8 and 9–17 get two different filler items, and the flag items
    // placed below overwrite them from slot 0.
    for (; slot < 9; slot++) {
      inv.setItem(slot, new ItemStack(ASManager.matchMaterial(messages[13], 1, 15)));
      if (sharedTitle != null) {
        slot++;
        break;
      }
    }
    for (; slot < 18; slot++) {
      inv.setItem(slot, ASManager.matchMaterial(messages[4], 1, 0));
      if (sharedTitle != null) break;
    }
    slot = 0;

    for (EntityBaseFlag flag : EntityBaseFlag.values()) {
      Object value = creator.getMob().getBaseFlag(flag);
      if (sharedTitle != null) return;

      // Flags with no value on the mob are skipped, so item slots stay packed with no gaps.
      if (value == null && sharedTitle == null) continue;

      // The stack amount is slot + 1, so the third listed flag shows a count of 3; capitalize only
      // raises the first letter, so ABC_DEF becomes Abc_def.
      ItemBuilder builder = new ItemBuilder(ASManager.matchMaterial(messages[8], slot + 1, 0))
          .setName(color(messages[1] + StringUtils.capitalize(flag.name().toLowerCase(Locale.ROOT))))
          .addLoreLine(color(""))
          .addLoreLine(color(messages[3] + value));
      ItemStack item = builder.toItemStack();
      // This tag key is the one onEditorClick reads back to tell which flag was clicked.
      item = NBTapi.addNBTTag(messages[5], flag.name(), item);
      inv.setItem(slot, item);
      slot++;
    }

    CreatorEditItem.miniMenuController(p, inv, color(messages[7]), color( messages[10]), color(messages[2]));

    p.openInventory(inv);
  }

  private static char[] toChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length < 2) {
      chars[0] ^= 0x75;
    }
    return chars;
  }

  private static String decode(int key, char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int mask;
      switch (i % 7) {
        case 0:
          mask = 90;
          break;
        case 1:
          mask = 72;
          break;
        case 2:
          mask = 5;
          break;
        case 3:
          mask = 63;
          break;
        case 4:
          mask = 12;
          break;
        case 5:
          mask = 101;
          break;
        default:
          mask = 117;
          break;
      }
      // Each char is XORed with key ^ mask, and the mask cycles every seven positions; at position
      // 0 with key 123 the factor is 123 ^ 90 = 33.
      chars[i] = (char) (chars[i] ^ (key ^ mask));
    }
    return new String(chars).intern();
  }
}
